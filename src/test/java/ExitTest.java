/*
 * Opens the exit question from the main menu twice. RIGHT_SOFT declines and returns to the menu;
 * LEFT_SOFT accepts, after which the emulator's current MIDlet changes and
 * MainCanvas.exitRequested is true.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Exit asks first; No keeps the game, Yes ends the MIDlet. */
public class ExitTest
{
	@Test
	public void exitAsksThenEndsTheMidlet() throws Exception
	{
		Phone.toMainMenu(false);
		Phone.choose(5);
		Phone.waitState(9);
		assertTrue(Phone.texts(0), Phone.texts(0).contains("Exit the game?"));
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitMenu(2);
		Phone.choose(5);
		Phone.waitState(9);
		// Taken before accepting, so the wait can see the emulator drop it.
		Object midlet = MIDletBridge.getCurrentMIDlet();
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitUntil("the MIDlet ended", () -> midlet != MIDletBridge.getCurrentMIDlet());
		assertEquals(true, Phone.get("MainCanvas", "exitRequested"));
	}
}
