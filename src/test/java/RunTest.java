/*
 * Plays run mode on the emulator. The first test runs an easy round with one wrong answer and then
 * fourteen right ones. The second opens the hint in a medium round before answering. The shared
 * start reaches the play menu once, and each test returns to it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Run mode: up to fifteen questions, the reveals, hints and an end dialog by streak. */
public class RunTest
{
	@BeforeClass
	public static void start() throws Exception
	{
		Phone.toMainMenu(false);
		Phone.choose(0);
		Phone.waitMenu(5);
	}

	static String text(int id)
	{
		// Resolves a text id, so the screen can be compared with the game's own data.
		return (String) Phone.call("TextResources", "getText", id);
	}

	@Test
	public void aWrongAnswerShowsTheRightOneAndFifteenQuestionsEndTheRun() throws Exception
	{
		Phone.choose(2);
		Phone.waitMenu(12);
		Phone.choose(0);
		Phone.waitState(23);
		int question = (Integer) Phone.get("GameScreen", "questIndex");
		// Choice 0 draws from questions 0 to 29; the medium run below draws from 30 to 59.
		assertTrue("question " + question, question < 30);
		// A wrong answer passes through state 24 to 25, which shows the text of the right choice.
		Phone.answer(false);
		Phone.waitState(24);
		Phone.waitState(25);
		int right = (Integer) Phone.call("QuestLoader", "getRightChoice", question);
		assertTrue(Phone.texts(0), Phone.texts(0).contains(text((Integer) Phone.call("QuestLoader", "getChoiceText", question, right))));
		// roundNo counts the questions already asked, so with the first one done the loop starts
		// at 1 and stops after the fifteenth.
		for(int q = 1; q < 15; q++)
		{
			Phone.waitState(23);
			assertEquals(q, Phone.game("roundNo"));
			Phone.answer(true);
			Phone.waitState(24);
		}
		Phone.waitState(27);
		// The streak counts the fourteen right answers since the wrong first one.
		assertEquals(14, Phone.game("streak"));
		int dialog = (Integer) Phone.get("DialogLoader", "current");
		assertTrue("dialog " + dialog, 27 == dialog || 28 == dialog);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitMenu(5);
	}

	@Test
	public void theMediumRunOffersTheHint() throws Exception
	{
		Phone.choose(2);
		Phone.waitMenu(12);
		Phone.choose(1);
		Phone.waitState(23);
		int question = (Integer) Phone.get("GameScreen", "questIndex");
		assertTrue("question " + question, question >= 30 && question < 60);
		// RIGHT_SOFT opens state 26 with the question's explanation, and a second press goes back
		// to the same question.
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitState(26);
		assertTrue(Phone.texts(0), Phone.texts(0).contains(text((Integer) Phone.call("QuestLoader", "getExplanationText", question))));
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitState(23);
		assertEquals(question, Phone.get("GameScreen", "questIndex"));
		Phone.answer(true);
		Phone.waitState(24);
		Phone.waitState(23);
		assertEquals(1, Phone.game("streak"));
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitMenu(5);
	}
}
