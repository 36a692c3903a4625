/*
 * Plays two practice questions on the emulator, difficulty 0 answered right and difficulty 2
 * answered wrong. It checks the question's pool, the reveal image and the range of the closing
 * dialog, then goes back to the play menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Practice: a difficulty, one question from its pool, the reveal and a dialog. */
public class PracticeTest
{
	static void practise(int difficulty, boolean right) throws Exception
	{
		Phone.choose(difficulty);
		Phone.waitState(18);
		int question = (Integer) Phone.get("GameScreen", "questIndex");
		// Difficulty d draws from twenty questions starting at 90 + 20 * d: 90 to 109 for 0, 130
		// to 149 for 2.
		assertTrue("question " + question, question >= 90 + 20 * difficulty && question < 110 + 20 * difficulty);
		Phone.answer(right);
		Phone.waitState(33);
		Object panel = Phone.panel(0);
		// The reveal is the last item of the first panel.
		Object reveal = Phone.call(panel, "getItem", (Integer) Phone.field(panel, "count") - 1);
		assertEquals(right ? 48 : 47, Phone.field(reveal, "backgroundImage"));
		Phone.waitState(19);
		int dialog = (Integer) Phone.get("DialogLoader", "current");
		// A right answer closes with a dialog from 12 to 16, a wrong one with a dialog from 17 to
		// 21.
		assertTrue("dialog " + dialog, right ? dialog >= 12 && dialog <= 16 : dialog >= 17 && dialog <= 21);
	}

	@Test
	public void aQuestionOfTheChosenDifficultyIsRevealedAndTalkedOver() throws Exception
	{
		Phone.toMainMenu(false);
		Phone.choose(0);
		Phone.waitMenu(5);
		Phone.choose(1);
		Phone.waitMenu(11);
		practise(0, true);
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitMenu(11);
		practise(2, false);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitMenu(5);
	}
}
