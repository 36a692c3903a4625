/*
 * Plays a full two-player duel on the emulator through Phone. It first checks that an empty name
 * or two equal names keep the game on the name screen, and types names with repeated digit
 * presses. It then answers twenty turns, A always right and B always wrong, and checks the winner
 * text.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The duel: two names typed with multi-tap, ten question pairs and the winner. */
public class DuelTest
{
	/**
	 * Reads the text of one of the GameScreen's name fields by reflection.
	 */
	static String name(String field)
	{
		return (String) Phone.call(Phone.game(field), "getText");
	}

	/**
	 * SELECT should be refused here, and waitState cannot prove that nothing happened, so the
	 * state is read once after a 300 ms pause.
	 */
	static void staysOnTheNames() throws Exception
	{
		Phone.press(Phone.SELECT);
		Thread.sleep(300);
		assertEquals(31, Phone.state());
	}

	@Test
	public void twoPlayersTypeTheirNamesAndTakeTurnsToAWinner() throws Exception
	{
		Phone.toMainMenu(false);
		Phone.choose(0);
		Phone.waitMenu(5);
		Phone.choose(3);
		Phone.waitState(32);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitMenu(13);
		Phone.choose(0);
		Phone.waitState(31);
		// Both fields start filled, so the test must clear one itself to try an empty name.
		assertEquals("Ann", name("inputA"));
		assertEquals("Bob", name("inputB"));

		// an empty name cannot be confirmed
		Phone.press(Phone.LEFT);
		Phone.waitUntil("the first name cleared", () -> "".equals(name("inputA")));
		Phone.press(Phone.SELECT);
		Phone.waitUntil("on to the second name", () -> (Boolean) Phone.call(Phone.game("inputB"), "isActive"));
		staysOnTheNames();
		Phone.press(Phone.UP);
		Phone.waitUntil("back to the first name", () -> (Boolean) Phone.call(Phone.game("inputA"), "isActive"));
		Phone.type('2', 1);
		Phone.waitUntil("the first name typed", () -> "A".equals(name("inputA")));

		// nor can two equal names
		Phone.press(Phone.DOWN);
		Phone.press(Phone.LEFT);
		Phone.type('2', 1);
		Phone.waitUntil("the second name typed", () -> "A".equals(name("inputB")));
		staysOnTheNames();
		Phone.press(Phone.LEFT);
		// Two presses of '2' give B where one gave A; Phone.press waits 250 ms between repeats of
		// one key, which gets past the canvas's filter.
		Phone.type('2', 2);
		Phone.waitUntil("the second name retyped", () -> "B".equals(name("inputB")));
		Phone.press(Phone.SELECT);
		Phone.waitState(28);

		for(int pair = 0; pair < 10; pair++)
		{
			for(int side = 0; side < 2; side++)
			{
				assertTrue(Phone.texts(0), Phone.texts(0).contains("Q" + (pair + 1) + " for " + (0 == side ? "A" : "B")));
				Phone.answer(0 == side);
				// next counts the turns taken, so after pair 0, side 1 it is 2; the wait below
				// computes the same count from the game as 2 * pairIndex + pairSide.
				int next = pair * 2 + side + 1;
				// After the twentieth answer next is 20 and the game leaves the question state, so
				// there is no next turn to wait for.
				if(next < 20)
				{
					Phone.waitUntil("the next turn", () -> next == 2 * (Integer) Phone.game("pairIndex") + (Integer) Phone.game("pairSide"));
					Phone.waitState(28);
				}
			}
		}
		Phone.waitState(29);
		assertEquals(31, Phone.get("DialogLoader", "current"));
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitState(36);
		// A answered all ten of its questions right and B none, so the winner lines read A with 10
		// against 0.
		assertTrue(Phone.texts(0), Phone.texts(0).startsWith("The winner is\nA\nA\nB\n10\n0\n"));
		Phone.press(Phone.SELECT);
		Phone.waitMenu(5);
	}
}
