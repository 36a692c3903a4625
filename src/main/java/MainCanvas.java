/*
 * Runs the game on a full-screen canvas. The constructor clears timers, builds the GameWorld,
 * shows the canvas and starts a thread. That thread's loop updates the world and repaints until
 * exitRequested becomes true, then destroys the MIDlet. The paused flag is shared by the loop,
 * paint and the visibility callbacks: hideNotify and pauseGame stop sound, pause TimerPool and record
 * pauseStartTime, and showNotify measures the hidden span and moves TimerPool.currentTime forward
 * by it. Key presses are debounced, mapped to game key codes and queued in KeyInput.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

// Main game canvas extending FullCanvas
// Handles game loop, rendering, keyboard input, and pause/resume
public final class MainCanvas extends FullCanvas implements Runnable
{
	/**
	 * Assigned in the constructor before the loop thread starts, and paint draws nothing until run
	 * has set started.
	 */
	public GameWorld world;
	
	// Time the canvas was hidden and how long it stayed hidden
	public static long pauseStartTime;
	/**
	 * Set by showNotify to the milliseconds spent hidden, e.g. hidden at 10000 and shown at 13500
	 * gives 3500.
	 */
	public static long pauseDuration;
	
	// Frame counter for periodic GC
	private static int frameCounter = 0;
	
	// Pause state flag, set by the visibility callbacks and read by the loop's thread
	public static volatile boolean paused = false;
	
	// The game loop ends once this is set
	public static boolean exitRequested = false;
	
	// Lets the 2/4/5/6/8 keys act as directions and select
	public static boolean extendedKeys = true;
	
	// Set when the game loop has started
	public boolean started;
	
	// Key repeat filter state
	public long lastKeyTime = 0;
	/**
	 * Used with lastKeyTime to drop a repeat of the same code within 200 ms; every key that passes
	 * refreshes lastKeyTime.
	 */
	public int lastKeyCode = 0;
	
	public MainCanvas()
	{
		// Cleared before the GameWorld is created, so the world starts with an empty TimerPool.
		TimerPool.clearAll();
		
		this.world = new GameWorld();
		
		Display.getDisplay(CMIDlet.instance).setCurrent(this);
		
		// Start game loop thread
		new Thread(this).start();
	}
	
	// Shows the canvas again if paused, then repaints
	public final void refresh()
	{
		// Making the canvas current again lets the platform call showNotify, which resumes the
		// timers.
		if (paused)
		{
			paused = false;
			Display.getDisplay(CMIDlet.instance).setCurrent(this);
		}
		repaint();
	}
	
	// Stops sound, pauses timers and marks the game as paused
	public static final void pauseGame()
	{
		// Stop sound
		Screen.stop();
		
		// Record pause start time
		pauseStartTime = System.currentTimeMillis();
		
		CMIDlet.instance.notifyPaused();
		
		// Pause all timers
		TimerPool.pauseAll();
		
		// Set pause flag
		paused = true;
	}
	
	// Trigger garbage collection
	public static final void collectGarbage()
	{
		System.gc();
	}
	
	// Main game loop
	public final void run()
	{
		started = true;
		// The loop runs while exitRequested is false, so setting it to true ends the loop at the
		// next check and leads to destroyApp.
		exitRequested = false;
		
		while (!exitRequested)
		{
			// The loop has no sleep or frame delay; yielding on each pass gives event delivery and
			// other threads some time.
			Thread.yield();
			
			// While paused the thread keeps spinning with only the yield, so the world is frozen
			// but the thread is not stopped.
			if (!paused)
			{
				world.update();
				
				repaint();
				// serviceRepaints blocks until paint returns, so update and paint never overlap
				// and one frame is drawn per update.
				serviceRepaints();
			}
		}
		
		CMIDlet.instance.destroyApp(true);
	}
	
	// Render game
	public final void paint(Graphics g)
	{
		if (paused)
			return;
		
		if (false == started)
			return;
		
		try
		{
			// Clear the canvas
			g.setClip(0, 0, 128, 160);
			g.setColor(0xFFFFFF); // White background
			// Only a fixed 128 by 160 area is cleared before world.paint draws over it.
			g.fillRect(0, 0, 128, 160);
			
			world.paint(g);
			
			// Periodic garbage collection
			frameCounter++;
			// Since frameCounter starts at 0, every 50th paint call requests a collection.
			if ((frameCounter % 50) == 0)
			{
				System.gc();
			}
		}
		catch (Exception ex)
		{
			// Rendering errors are ignored
		}
	}
	
	// Handle pause
	public final void hideNotify()
	{
		// Stop sound
		Screen.stop();
		
		// Pause all timers
		TimerPool.pauseAll();
		
		// Record pause start time
		pauseStartTime = System.currentTimeMillis();
		
		// Set pause flag
		paused = true;
		
		CMIDlet.instance.notifyPaused();
	}
	
	// Handle resume
	public final void showNotify()
	{
		// Calculate pause duration; a show with no hide before it measures none
		pauseDuration = 0;
		if (pauseStartTime != 0)
		{
			// pauseStartTime is zeroed afterwards, so a second showNotify with no hide in between
			// does not measure the gap again.
			pauseDuration = System.currentTimeMillis() - pauseStartTime;
			pauseStartTime = 0;
		}
		
		// Resume all timers
		TimerPool.resumeAll();
		
		// Adjust timers by pause duration
		if (pauseDuration > 0)
		{
			TimerPool.currentTime += pauseDuration;
		}
		
		// Clear pause flag
		paused = false;
	}
	
	// Handle key press with debouncing
	public final void keyPressed(int keyCode)
	{
		long currentTime = System.currentTimeMillis();
		
		// Debounce: ignore the same key repeated within 200ms
		if (keyCode == lastKeyCode)
		{
			// Example: the same key at 1000 ms and again at 1150 ms is dropped, and at 1250 ms it
			// passes and lastKeyTime becomes 1250. A different key always passes.
			if ((currentTime - lastKeyTime) < 200)
			{
				return;
			}
		}
		
		lastKeyTime = currentTime;
		lastKeyCode = keyCode;
		
		// Map keys to game key constants
		int gameKey = mapKey(keyCode);
		// Unmapped keys give -1, and that value is queued as well.
		KeyInput.pressKey(gameKey);
		
		if (keyCode != 0)
		{
			// Every nonzero raw code also queues game key 40 after the mapped key.
			KeyInput.pressKey(40);
		}
	}
	
	// Key mapping helper
	private final int mapKey(int keyCode)
	{
		// Standard keypad
		int[] keypadMap = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
		
		// Negative codes are the soft, select and direction keys, and number keys arrive as their
		// character codes.
		switch (keyCode)
		{
			case -7: return 17; // Right soft key
			case -6: return 16; // Left soft key
			case -5: return 18; // Select
			case -4: return 15; // Right
			case -3: return 14; // Left
			case -2: return 13; // Down
			case -1: return 12; // Up
			default:
				// With extendedKeys on, 2, 4, 6, 8 and 5 never reach the keypad table, so they
				// give 12, 14, 15, 13 and 18 instead of their digits.
				if (extendedKeys)
				{
					// Number keys as directions and select
					if (keyCode == '2') return 12;
					if (keyCode == '4') return 14;
					if (keyCode == '6') return 15;
					if (keyCode == '8') return 13;
					if (keyCode == '5') return 18;
				}
				// Standard number keys 0-9 (48-57)
				if (keyCode >= '0' && keyCode <= '9')
				{
					// keypadMap maps each digit to itself, so '7' (55) gives 7.
					return keypadMap[keyCode - '0'];
				}
				return -1;
		}
	}
}
