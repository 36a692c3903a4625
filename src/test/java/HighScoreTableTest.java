/*
 * Calls GameScreen.onArrive35 directly, outside the emulator, after a name field has been put into
 * its private nameInput by reflection, then checks the table that SaveFlags holds.
 */
import static org.junit.Assert.assertArrayEquals;

import java.lang.reflect.Field;

import org.junit.Test;

/** How a score goes into the high-score table when its name is confirmed. */
public class HighScoreTableTest
{
	static void confirm(GameScreen game, int score, String name) throws Exception
	{
		T9TextField field = new T9TextField(new Rect(35, 70, 128, 81));
		field.setText(name);
		Field nameInput = GameScreen.class.getDeclaredField("nameInput");
		nameInput.setAccessible(true);
		nameInput.set(game, field);
		game.currentScore = score;
		game.onArrive35();
	}

	@Test
	public void aTieRanksAboveTheOlderEntryAndALowerScoreChangesNothing() throws Exception
	{
		SaveFlags.names = new String[] {"Ada", "Alan", "Grace", "Kurt", "Emmy"};
		SaveFlags.scores = new int[] {100, 90, 80, 70, 60};
		GameScreen game = new GameScreen();
		// 80 ties Grace and goes in above her, pushing Emmy out; "zoe " is stored as Zoe.
		confirm(game, 80, "zoe ");
		assertArrayEquals(new String[] {"Ada", "Alan", "Zoe", "Grace", "Kurt"}, SaveFlags.names);
		assertArrayEquals(new int[] {100, 90, 80, 80, 70}, SaveFlags.scores);
		// 69 is below the lowest score, 70, so neither array changes.
		confirm(game, 69, "Max");
		assertArrayEquals(new String[] {"Ada", "Alan", "Zoe", "Grace", "Kurt"}, SaveFlags.names);
		assertArrayEquals(new int[] {100, 90, 80, 80, 70}, SaveFlags.scores);
	}
}
