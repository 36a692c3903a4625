/*
 * Stand-in for the phone's Nokia UI API class com.nokia.mid.sound.Sound, which no registry
 * serves. It keeps the tone data, gain and play state the game sets; it plays no audio. Not the
 * game's own code.
 */
package com.nokia.mid.sound;

public class Sound
{
	public static final int SOUND_PLAYING = 0;
	public static final int SOUND_STOPPED = 1;

	private byte[] data;
	private int gain;
	private int state = SOUND_STOPPED;

	public Sound(byte[] data, int type)
	{
		init(data, type);
	}

	public void init(byte[] data, int type)
	{
		this.data = data;
		state = SOUND_STOPPED;
	}

	public void play(int loop)
	{
		if(null != data)
		{
			state = SOUND_PLAYING;
		}
	}

	public void stop()
	{
		state = SOUND_STOPPED;
	}

	public void setGain(int gain)
	{
		this.gain = gain;
	}

	public int getState()
	{
		return state;
	}
}
