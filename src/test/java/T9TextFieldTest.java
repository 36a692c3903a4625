/*
 * Tests the multi-tap name field. Each test starts from an active field holding "Ann" and uses
 * key(), which presses one key, clears it and lets scroll() process the field.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Before;
import org.junit.Test;

/** Multi-tap entry in the name fields. */
public class T9TextFieldTest
{
	T9TextField field;

	@Before
	public void activeField()
	{
		GameScreen.inputChanged = true;
		field = new T9TextField(new Rect(35, 48, 128, 59));
		field.setInputMode(71);
		field.setText("Ann");
		field.setActive(true);
	}

	void key(int key)
	{
		KeyInput.pressKey(key);
		KeyInput.clearKeys();
		field.scroll();
		KeyInput.setBank(0);
	}

	@Test
	public void aKeyReplacesTheWholeNameThenCyclesItsLettersAndDigit()
	{
		// The field's constructor resets the flag that setUp sets true just before it.
		assertFalse("a new field clears the game's flag", GameScreen.inputChanged);
		key(2);
		assertEquals("A", field.getText());
		key(2);
		key(2);
		assertEquals("C", field.getText());
		key(2);
		assertEquals("2", field.getText());
		key(2);
		assertEquals("A", field.getText());
	}

	@Test
	public void theTimeoutCommitsALetterAndOtherKeysAppend()
	{
		key(2);
		// Key 43 ends the pending letter, so the next 2 starts a new lowercase letter instead of
		// cycling.
		key(43);
		key(2);
		assertEquals("Aa", field.getText());
		key(6);
		key(6);
		key(1);
		assertEquals("Aan1", field.getText());
	}

	@Test
	public void leftDeletesAndTheNameStopsAtSevenLetters()
	{
		key(14);
		assertEquals("", field.getText());
		// The keys 2 to 8 type "Adgjmpt", and the eighth key, 9, is dropped at the seven-letter
		// cap.
		for(int digit = 2; digit <= 9; digit++)
		{
			key(digit);
		}
		assertEquals("Adgjmpt", field.getText());
		key(14);
		assertEquals("Adgjmp", field.getText());
		// the same key again after a delete types a new letter
		key(8);
		assertEquals("Adgjmpt", field.getText());
	}
}
