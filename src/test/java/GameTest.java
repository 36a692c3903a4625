/*
 * Plays the main game mode end to end on the emulator: the opening dialog, Back within a round,
 * three rounds of ten questions, the score screen and a name entered into the high-score table. It
 * then quits part way through a game and resumes it from the save. start reaches the play menu
 * once, and each test ends back there so the other can begin from it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** A whole game with its score and name, and quitting and continuing a game. */
public class GameTest
{
	@BeforeClass
	public static void start() throws Exception
	{
		Phone.toMainMenu(false);
		Phone.choose(0);
		Phone.waitMenu(5);
	}

	/**
	 * QuestLoader's static cursor; answer compares it before and after to tell that the question
	 * was taken.
	 */
	static int cursor()
	{
		return (Integer) Phone.get("QuestLoader", "cursor");
	}

	static String dialogLine()
	{
		return (String) Phone.field(Phone.call(Phone.panel(0), "getItem", 7), "text");
	}

	/** Answers the question on screen and waits for the next one, or for the state after the last. */
	static void answer(boolean right, int nextState) throws Exception
	{
		// Both counters are read first because waiting only for state 22 would pass at once, the
		// game already being in 22; each must rise by one.
		int before = cursor(), answered = (Integer) Phone.game("answeredCount");
		Phone.answer(right);
		// Any other next state differs from the question state, so waiting for it alone shows the
		// answer was taken.
		if(22 == nextState)
		{
			Phone.waitUntil("next question", () -> cursor() == before + 1 && (Integer) Phone.game("answeredCount") == answered + 1);
			Phone.waitState(22);
		}
		else
		{
			Phone.waitState(nextState);
		}
	}

	@Test
	public void aNewGameScoresItsRoundsAndTakesTheNameIntoTheTable() throws Exception
	{
		Phone.choose(0);
		Phone.waitState(10);
		Phone.waitUntil("the first line", () -> "Hi! Ready for a quiz?".equals(dialogLine()));
		Phone.waitUntil("the speakers came in", () -> (Integer) Phone.game("dialogPhase") >= 16);
		Phone.press(Phone.SELECT);
		Phone.waitUntil("the second line", () -> "Sure. How does it go?".equals(dialogLine()));
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitState(22);
		assertEquals(0, cursor());

		// Back steps to the previous question of the round
		answer(true, 22);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitUntil("back to the first question", () -> 0 == cursor() && 0 == (Integer) Phone.game("answeredCount"));

		// round one right (1 point each), round two wrong, round three right (4 points each)
		int offset = (Byte) Phone.get("GameScreen", "roundDialogOffset");
		for(int round = 0; round < 3; round++)
		{
			for(int q = 0; q < 10; q++)
			{
				// Round 1 is answered wrong and the others right; the tenth question leads to
				// state 14 after rounds 0 and 1 and to 15 after round 2.
				answer(1 != round, q < 9 ? 22 : round < 2 ? 14 : 15);
			}
			assertEquals(round + 1 + offset, Phone.get("DialogLoader", "current"));
			Phone.press(Phone.RIGHT_SOFT);
			if(round < 2)
			{
				Phone.waitState(22);
			}
		}
		Phone.waitState(16);
		assertEquals(135, Phone.game("currentScore"));
		assertTrue(Phone.texts(0), Phone.texts(0).contains("135"));
		// LEFT_SOFT leads to state 17 and RIGHT_SOFT back to 16, so the score screen survives the
		// round trip.
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitState(17);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitState(16);

		// 135 makes the table: the name screen, where an empty name cannot be confirmed
		Phone.press(Phone.SELECT);
		Phone.waitState(35);
		// An empty name must be refused, so the state is read after a pause instead of waited for.
		Phone.press(Phone.SELECT);
		Thread.sleep(300);
		assertEquals(35, Phone.state());
		Phone.type('2', 1);
		// Three presses of '5' give the lower-case l of "Al".
		Phone.type('5', 3);
		Object name = Phone.game("nameInput");
		Phone.waitUntil("the name typed", () -> "Al".equals(Phone.call(name, "getText")));
		Phone.press(Phone.SELECT);
		Phone.waitState(30);
		// load reads the table back from storage, so the checks show it was saved and not only
		// changed in memory.
		Phone.call("SaveFlags", "load");
		assertEquals("Al", ((Object[]) Phone.get("SaveFlags", "names"))[0]);
		assertEquals("Ada", ((Object[]) Phone.get("SaveFlags", "names"))[1]);
		assertEquals(135, ((int[]) Phone.get("SaveFlags", "scores"))[0]);
		// Inserting 135 at the top of the 100, 90, 80, 70, 60 table shifts the rest down, which
		// leaves 70 last and drops 60.
		assertEquals(70, ((int[]) Phone.get("SaveFlags", "scores"))[4]);
		assertTrue(Phone.texts(0), Phone.texts(0).startsWith("Al"));
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitMenu(5);
	}

	@Test
	public void quittingSavesTheGameAndContinueResumesIt() throws Exception
	{
		Phone.choose(0);
		Phone.waitState(10);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitState(22);
		for(int q = 0; q < 3; q++)
		{
			answer(true, 22);
		}
		// Kept so the resumed game can be shown to be on the very same question.
		int question = (Integer) Phone.get("GameScreen", "questIndex");
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitState(9);
		assertTrue(Phone.texts(0), Phone.texts(0).contains("Quit this game?"));
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitMenu(5);
		Phone.call("SaveFlags", "load");
		assertEquals(3, Phone.get("SaveFlags", "currentLevel"));

		Phone.choose(0);
		Phone.waitMenu(34);
		// With a game saved, Play first offers the choice between a new game and continuing it.
		assertTrue(Phone.texts(0), Phone.texts(0).contains("New game\nContinue\n"));
		Phone.choose(1);
		Phone.waitState(22);
		assertEquals(3, cursor());
		assertEquals(3, Phone.game("answeredCount"));
		assertEquals(question, Phone.get("GameScreen", "questIndex"));

		// or the saved game restarts
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitState(9);
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitMenu(5);
		Phone.choose(0);
		Phone.waitMenu(34);
		Phone.choose(0);
		Phone.waitState(10);
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitMenu(5);
	}
}
