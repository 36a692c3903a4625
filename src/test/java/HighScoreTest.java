/*
 * Puts Zed with 150 at the top of the table and saves it, then opens the table from the play menu
 * and checks its five dotted rows. Declining the reset keeps Zed. Accepting shows a message and
 * then the default names and scores, and these are also what a reload from storage finds.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The high-score table, and its reset, which asks first. */
public class HighScoreTest
{
	@Test
	public void theTableShowsTheScoresAndResetAsksThenRestoresTheDefaults() throws Exception
	{
		Phone.toMainMenu(false);
		((Object[]) Phone.get("SaveFlags", "names"))[0] = "Zed";
		((int[]) Phone.get("SaveFlags", "scores"))[0] = 150;
		// Saved so the planted entry is in storage too, which the reset must then overwrite.
		Phone.call("SaveFlags", "save");
		Phone.choose(0);
		Phone.waitMenu(5);
		Phone.choose(4);
		Phone.waitState(30);
		String[] rows = Phone.texts(0).split("\n");
		assertEquals(5, rows.length);
		assertTrue(rows[0], rows[0].matches("Zed\\.+150"));
		assertTrue(rows[4], rows[4].matches("Emmy\\.+60"));

		Phone.press(Phone.LEFT_SOFT);
		Phone.waitState(9);
		assertTrue(Phone.texts(0), Phone.texts(0).contains("Reset the high scores?"));
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitState(30);
		assertTrue(Phone.texts(0), Phone.texts(0).startsWith("Zed"));

		Phone.press(Phone.LEFT_SOFT);
		Phone.waitState(9);
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitState(21);
		assertTrue(Phone.texts(0), Phone.texts(0).contains("High scores reset"));
		// The message leaves state 21 for the table by itself, with no key pressed.
		Phone.waitState(30);
		assertTrue(Phone.texts(0), Phone.texts(0).matches("(?s)Ada\\.+100\nAlan\\.+90\nGrace\\.+80\nKurt\\.+70\nEmmy\\.+60\n"));
		Phone.call("SaveFlags", "load");
		assertEquals("Ada", ((Object[]) Phone.get("SaveFlags", "names"))[0]);
		assertEquals(100, ((int[]) Phone.get("SaveFlags", "scores"))[0]);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitMenu(5);
	}
}
