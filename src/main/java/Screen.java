/*
 * Holds up to ten sounds read back to back from /snd.res and plays them through one reused Nokia
 * Sound object. Loading goes step by step: open sets up the stream, loadNextSound runs while
 * hasMoreSounds holds, and close releases the stream. Each sound's length comes from consecutive
 * ResourceOffsets.mapOffsets entries. play reinitialises the shared Sound with the chosen buffer
 * and a gain set per index, and stop releases it except for sound 6.
 */
import com.nokia.mid.sound.Sound;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

// Sound manager - stores sound data and handles playback
public final class Screen
{
	// Stream over /snd.res while sounds are loading
	public static InputStream resourceStream;
	
	// While set, play() does nothing
	public static boolean muted = true;
	
	// Number of sounds
	private static final int SOUND_COUNT = 10;
	
	// Sound data buffers
	private static byte[][] soundData = new byte[SOUND_COUNT][];
	
	// Number of sounds loaded so far
	public static int loadedCount;
	
	// Current playing sound
	public static Sound currentSound = null;
	
	// Current sound index
	public static int currentIndex = -1;
	
	// Opens the sound resource file
	public static final void open() throws IOException
	{
		// The absolute path is resolved from the root of the application's resources.
		resourceStream = "/snd.res".getClass().getResourceAsStream("/snd.res");
		// Resetting the count makes loading start again at sound 0.
		loadedCount = 0;
	}
	
	// Closes the sound resource file
	public static final void close() throws IOException
	{
		if (resourceStream != null)
		{
			resourceStream.close();
			resourceStream = null;
		}
	}
	
	// Load one sound from resource file
	public final boolean loadNextSound() throws IOException
	{
		if (loadedCount >= SOUND_COUNT)
			return false;
		
		// Sound i spans mapOffsets[i] up to mapOffsets[i+1], e.g. offsets 0 and 1200 give a
		// 1200-byte buffer for sound 0; sounds must be loaded in order because the stream is read
		// sequentially.
		int size = ResourceOffsets.mapOffsets[loadedCount + 1] - ResourceOffsets.mapOffsets[loadedCount];
		soundData[loadedCount] = new byte[size];
		new DataInputStream(resourceStream).readFully(soundData[loadedCount], 0, size);
		loadedCount++;
		return true;
	}
	
	// Check if more sounds remain to be loaded
	public static final boolean hasMoreSounds()
	{
		return (loadedCount < SOUND_COUNT);
	}
	
	// Play sound by index
	public static final void play(int index)
	{
		if (muted)
			return;
		
		// Init sound with data
		if (currentIndex == -1)
		{
			// First time - create new sound
			currentSound = new Sound(soundData[index], 1);
		}
		else
		{
			// Stop the previous sound if it is still playing
			if (currentSound.getState() == Sound.SOUND_PLAYING)
			{
				currentSound.stop();
			}
			// Re-init with new data
			currentSound.init(soundData[index], 1);
		}
		
		// Set gain based on sound index
		if (index == 1)
			currentSound.setGain(0xff); // 255
		else if (index == 3)
			currentSound.setGain(0xf); // 15
		else if (index == 7)
			currentSound.setGain(0x96); // 150
		else
			currentSound.setGain(0x64); // 100
		
		// Recording the index lets stop recognise sound 6 and lets later calls reuse this Sound
		// rather than create a new one.
		currentIndex = index;
		// The argument 1 asks for a single play.
		currentSound.play(1);
	}
	
	// Stops the current sound unless none is set or sound 6 is playing
	public static final void stop()
	{
		// Sound 6 keeps playing through stop calls, including those made from hideNotify and
		// pauseGame.
		if (currentIndex == -1 || currentIndex == 6)
			return;
		
		// Because currentSound is dropped here, the reset index makes the next play build a new
		// Sound.
		currentIndex = -1;
		currentSound.stop();
		currentSound = null;
	}
}
