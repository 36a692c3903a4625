/**
 * The keys and events of a frame, by code 0 to 113. Reads see the selected bank; raises land in
 * bank 0. clearKeys hands bank 0 to bank 1 and selects it, so the panels read what the state
 * handlers raised or left while what the panels post waits in bank 0 for the next frame's
 * handlers. Keys from another thread than the frames' (the canvas's) wait until the next
 * clearKeys puts them in bank 0, so a key that comes in the middle of a frame still reaches the
 * next frame's handlers; every operation holds the class lock.
 */
public final class KeyInput
{
	private static final int KEY_COUNT = 114;

	private static boolean[][] banks = new boolean[2][KEY_COUNT];

	private static int bank = 0;

	private static boolean[] pending = new boolean[KEY_COUNT];

	/** The thread that runs the frames: the one that calls clearKeys. */
	private static Thread frameThread;

	public static synchronized final boolean wasPressed(int key)
	{
		return key >= 0 && key < KEY_COUNT && banks[bank][key];
	}

	/** Codes outside the table, such as the -1 of an unmapped key, are dropped. */
	public static synchronized final void pressKey(int key)
	{
		if(key >= 0 && key < KEY_COUNT)
		{
			if(null != frameThread && Thread.currentThread() != frameThread)
			{
				pending[key] = true;
			}
			else
			{
				banks[0][key] = true;
			}
		}
	}

	public static synchronized final void clearKey(int key)
	{
		if(key >= 0 && key < KEY_COUNT)
		{
			banks[bank][key] = false;
		}
	}

	/** If from is raised, drops it and raises to instead. */
	public static synchronized final boolean mapKey(int from, int to)
	{
		if(!wasPressed(from))
		{
			return false;
		}
		clearKey(from);
		pressKey(to);
		return true;
	}

	/** If key is raised, raises command as well. */
	public static synchronized final void postKeyEvent(int key, int command)
	{
		if(wasPressed(key))
		{
			pressKey(command);
		}
	}

	public static synchronized final void clearKeys()
	{
		frameThread = Thread.currentThread();
		banks[1] = banks[0];
		banks[0] = pending;
		pending = new boolean[KEY_COUNT];
		bank = 1;
	}

	public static synchronized final void setBank(int n)
	{
		bank = n;
	}
}
