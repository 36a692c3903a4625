/*
 * Tests the main menu on the emulator: the header hint follows the highlight and wraps, the help
 * page scrolls, and the about and scoring pages show their texts. It also toggles the sound option
 * each way and declines it once. start reaches the menu once, and each test returns there.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The main menu, its pages and the sound option. Each starts and ends there. */
public class MainMenuTest
{
	@BeforeClass
	public static void start() throws Exception
	{
		Phone.toMainMenu(false);
	}

	static String header()
	{
		// Item 0 of the first panel is the header, whose text is the hint for the highlighted
		// entry.
		return (String) Phone.field(Phone.call(Phone.panel(0), "getItem", 0), "text");
	}

	@Test
	public void upAndDownMoveTheHighlightAndTheHeaderShowsTheHint() throws Exception
	{
		// Going into Play and back out with RIGHT_SOFT gives a freshly entered menu, highlight on
		// Play.
		Phone.choose(0);
		Phone.waitMenu(5);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitMenu(2);
		assertEquals("Play, practise or duel", header());
		Phone.press(Phone.DOWN);
		Phone.waitUntil("sound hint", () -> "Sound on or off".equals(header()));
		// Two UPs from Sound pass Play and wrap round to the last entry, Exit.
		Phone.press(Phone.UP);
		Phone.press(Phone.UP);
		Phone.waitUntil("wrapped to exit", () -> "Leave the game".equals(header()));
		// DOWN from Exit wraps to Play, so SELECT opens the play menu again.
		Phone.press(Phone.DOWN);
		Phone.press(Phone.SELECT);
		Phone.waitMenu(5);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitMenu(2);
	}

	@Test
	public void pagesScrollAndTheAboutPageShowsTheMidlet() throws Exception
	{
		Phone.choose(2);
		Phone.waitState(6);
		Object body = Phone.call(Phone.panel(0), "getItem", 2);
		assertTrue((Boolean) Phone.field(body, "scrollable"));
		assertEquals("the scroll marks", 18, Phone.field(body, "backgroundImage"));
		assertEquals(19, Phone.field(body, "highlightImage"));
		Phone.press(Phone.DOWN);
		Phone.waitUntil("scrolled down", () -> 1 == (Integer) Phone.field(body, "firstLine"));
		Phone.press(Phone.UP);
		Phone.waitUntil("scrolled up", () -> 0 == (Integer) Phone.field(body, "firstLine"));
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitMenu(2);

		Phone.choose(3);
		Phone.waitState(7);
		// Each property's label and value are joined by '|', and properties are separated by "||".
		assertTrue(Phone.texts(0), Phone.texts(0).startsWith("About\nMIDlet Vendor:|Quiz Team||MIDlet Name:|Quiz||MIDlet Version:|1.0.1||A quick quiz"));
		// a vendor of one word wider than the page stays on its own line
		String about = "MIDlet Vendor:|www.quiz-team-games.example";
		Object area = Phone.type("Rect").getConstructor(int.class, int.class, int.class, int.class).newInstance(0, 0, 108, 80);
		// wrapText returns each line's start and then the end: the label ends the first line at
		// 14, and the long vendor runs unbroken from 14 to the end rather than being cut.
		assertArrayEquals(new int[] {0, 14, about.length()}, (int[]) Phone.call("ImageHeaders", "wrapText", about, area, 0));
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitMenu(2);

		Phone.choose(4);
		Phone.waitState(8);
		assertTrue(Phone.texts(0), Phone.texts(0).startsWith("Scoring\nA game has three rounds"));
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitMenu(2);
	}

	@Test
	public void theSoundOptionTogglesSound() throws Exception
	{
		Phone.choose(1);
		Phone.waitState(20);
		assertTrue(Phone.texts(0), Phone.texts(0).contains("Turn sound on?"));
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitState(21);
		// LEFT_SOFT says yes, so sound is now on.
		assertEquals(false, Phone.get("Screen", "muted"));
		assertTrue(Phone.texts(0), Phone.texts(0).contains("Sound is on"));
		// the message's sound plays now that sound is on
		assertEquals(8, Phone.get("Screen", "currentIndex"));
		Phone.waitMenu(2);

		Phone.choose(1);
		Phone.waitState(20);
		assertTrue(Phone.texts(0), Phone.texts(0).contains("Turn sound off?"));
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitState(21);
		assertEquals(true, Phone.get("Screen", "muted"));
		// Turning sound off also leaves nothing playing, which currentIndex -1 shows.
		assertEquals(-1, Phone.get("Screen", "currentIndex"));
		Phone.waitMenu(2);

		Phone.choose(1);
		Phone.waitState(20);
		// RIGHT_SOFT declines, so muted stays true.
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitMenu(2);
		assertEquals(true, Phone.get("Screen", "muted"));
	}
}
