/*
 * Checks KeyInput's banks directly. A pressed key becomes readable after clearKeys, and a posted
 * key only after the following setBank(0). mapKey renames only a raised key, codes outside the
 * table are dropped, and no key pressed from another thread is lost between frames.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** The rules of KeyInput's two banks that every frame of the game rests on. */
public class KeyInputTest
{
	@Before
	public void emptyBanks()
	{
		// Two clearKeys and a setBank(0) leave both banks empty, so no key from one test reaches
		// the next.
		KeyInput.clearKeys();
		KeyInput.clearKeys();
		KeyInput.setBank(0);
	}

	@Test
	public void panelsReadWhatTheHandlersLeftAndTheirPostsWaitForTheNextFrame()
	{
		KeyInput.pressKey(18);
		KeyInput.clearKeys();
		assertTrue(KeyInput.wasPressed(18));
		KeyInput.postKeyEvent(18, 82);
		assertFalse("a post waits in bank 0", KeyInput.wasPressed(82));
		KeyInput.setBank(0);
		assertTrue(KeyInput.wasPressed(82));
		assertFalse("bank 0 was emptied", KeyInput.wasPressed(18));
		KeyInput.clearKeys();
		KeyInput.setBank(0);
		assertFalse(KeyInput.wasPressed(82));
	}

	@Test
	public void mapKeyTurnsOneKeyIntoAnotherOnlyWhenItIsRaised()
	{
		assertFalse(KeyInput.mapKey(14, 61));
		assertFalse(KeyInput.wasPressed(61));
		KeyInput.pressKey(14);
		assertTrue(KeyInput.mapKey(14, 61));
		assertFalse(KeyInput.wasPressed(14));
		assertTrue(KeyInput.wasPressed(61));
		KeyInput.clearKey(61);
		assertFalse(KeyInput.wasPressed(61));
	}

	@Test
	public void codesOutsideTheTableAreDropped()
	{
		// Codes below 0 or at 114 must neither throw nor show up afterwards.
		KeyInput.pressKey(-1);
		KeyInput.pressKey(114);
		assertFalse(KeyInput.wasPressed(-1));
		assertFalse(KeyInput.wasPressed(114));
	}

	@Test
	public void everyKeyFromTheCanvasThreadReachesTheHandlers() throws Exception
	{
		boolean[] seen = new boolean[100];
		Thread canvas = new Thread(() -> {
			for(int key = 0; key < 100; key++)
			{
				KeyInput.pressKey(key);
				Thread.yield();
			}
		});
		canvas.start();
		// frames only counts once the thread has ended, so polling goes on for two full frames
		// after its last press and catches keys pressed during the final frame.
		for(int frames = 0; frames < 2; frames += canvas.isAlive() ? 0 : 1)
		{
			// the handlers read bank 0, then the panels bank 1
			for(int key = 0; key < 100; key++)
			{
				// OR-ing over all frames counts a key as seen if any one frame read it.
				seen[key] |= KeyInput.wasPressed(key);
			}
			KeyInput.clearKeys();
			KeyInput.setBank(0);
		}
		for(int key = 0; key < 100; key++)
		{
			assertTrue("key " + key, seen[key]);
		}
	}
}
