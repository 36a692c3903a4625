/*
 * Single-line text field edited with phone-keypad multi-tap. It is driven by scroll calls that
 * poll KeyInput both for keypad keys and for the timer events that two shared TimerPool timers
 * post as key presses. Key 14 deletes before the cursor and key 15 moves it right. A keypad key
 * inserts the first allowed character of its label, and the same key pressed again before the
 * multi-tap timer fires replaces that character with the next one. setActive resets the cursor and
 * timers, setText capitalizes the first letter, and paint draws the selection shade, the text and
 * a cursor bar.
 */
import javax.microedition.lcdui.Graphics;

public final class T9TextField extends TextBox
{
	public int maxLength = 7;

	/**
	 * Bit flags: 0x1 allows letters, 0x2 digits and 0x4 the space; 0x40 makes activation select
	 * the whole text, so the next typed key or delete replaces it.
	 */
	private int inputMode = 1;

	private static final String[] keyLabels =
	{
		"1", "abc2", "def3", "ghi4", "jkl5", "mno6",
		"pqrs7", "tuv8", "wxyz9", "*", " 0", "#"
	};

	/**
	 * Shared by all instances: a 500 ms looping timer posting event 41, or -1 when not started.
	 */
	public static int cursorBlinkTimer = -1;

	/**
	 * Shared 1000 ms looping timer posting event 43; each tap restarts it, so it ends the
	 * multi-tap window one second after the last press.
	 */
	public static int multiTapTimer = -1;

	private boolean textSelected = true;

	private int lastKey = -1;

	private int currentKey = -1;

	private String pendingChars = "";

	private boolean cursorOn = true;

	private int cursorPos = 0;

	private int charIndex = 0;

	/**
	 * True when the next press starts a new character instead of cycling the last one; event 43
	 * sets it and an insert clears it.
	 */
	private boolean firstPress = true;

	public T9TextField(Rect rect)
	{
		super(rect);
		visible = true;
		inputMode = 1;
		setText("");
		GameScreen.inputChanged = false;
		backgroundColor = 0x000000;
		highlightColor = 0x00FF00;
		backgroundImage = -1;
		highlightImage = -1;

		if(cursorBlinkTimer < 0)
		{
			cursorBlinkTimer = TimerPool.start(500, 41, true);
		}

		if(multiTapTimer < 0)
		{
			multiTapTimer = TimerPool.start(1000, 43, true);
		}
	}

	public final void setInputMode(int value)
	{
		inputMode = value;
		textSelected = (0 != (inputMode & 0x40));
	}

	public final void setActive(boolean value)
	{
		super.setActive(value);

		if(true == value)
		{
			cursorPos = super.text.length();
			cursorOn = true;
			firstPress = true;
			TimerPool.restart(cursorBlinkTimer);
			TimerPool.resume(cursorBlinkTimer);
			TimerPool.restart(multiTapTimer);
			TimerPool.resume(multiTapTimer);
			textSelected = (0 != (inputMode & 0x40));
		}
		else
		{
			textSelected = false;
		}
	}

	public final void setText(String value)
	{
		if(null != value)
		{
			// first letter is always upper case
			super.text = (value.length() > 0 ? value.substring(0, 1).toUpperCase() : "") + (value.length() > 1 ? value.substring(1) : "");
			// Moves the cursor to the end, so every edit made through setText leaves it there.
			cursorPos = super.text.length();
		}
	}

	public final void paint(Graphics g, Rect view)
	{
		super.paint(g, view);

		bounds.applyClip(g);

		if(0xff00ff != backgroundColor)
		{
			g.setColor(backgroundColor);
			g.fillRect(bounds.left, bounds.top, bounds.getWidth(), bounds.getHeight());
		}

		int right = bounds.left + ImageHeaders.stringWidth(super.text.substring(0, cursorPos), 0);

		if(true == textSelected && true == active)
		{
			g.setColor(0x808080);
			// Shades from the left edge to the cursor while the preset selection is live.
			g.fillRect(bounds.left, bounds.top, right - bounds.left, bounds.getHeight());
		}

		ImageHeaders.drawText(super.text, bounds.left, bounds.top, g, 0);

		if(cursorOn)
		{
			g.setColor(highlightColor);
			g.fillRect(right, bounds.top, 2, bounds.getHeight());
		}
	}

	private final int findKeyIndex()
	{
		currentKey = -1;

		if(KeyInput.wasPressed(1))
		{
			currentKey = 0;
		}
		else if(KeyInput.wasPressed(2))
		{
			currentKey = 1;
		}
		else if(KeyInput.wasPressed(3))
		{
			currentKey = 2;
		}
		else if(KeyInput.wasPressed(4))
		{
			currentKey = 3;
		}
		else if(KeyInput.wasPressed(5))
		{
			currentKey = 4;
		}
		else if(KeyInput.wasPressed(6))
		{
			currentKey = 5;
		}
		else if(KeyInput.wasPressed(7))
		{
			currentKey = 6;
		}
		else if(KeyInput.wasPressed(8))
		{
			currentKey = 7;
		}
		else if(KeyInput.wasPressed(9))
		{
			currentKey = 8;
		}
		else if(KeyInput.wasPressed(10))
		{
			currentKey = 9;
		}
		else if(KeyInput.wasPressed(0))
		{
			// Key code 0 maps to label index 10, the space-and-zero key, and key code 10 maps to
			// index 9, the star key.
			currentKey = 10;
		}
		else if(KeyInput.wasPressed(11))
		{
			currentKey = 11;
		}

		if(currentKey >= keyLabels.length)
		{
			currentKey = -1;
		}

		return currentKey;
	}

	private final String charsForKey(int k)
	{
		char subkey;
		String retVal;

		retVal = new String();

		if(k == -1)
		{
			return "";
		}

		int max = keyLabels[k].length();

		if(0 == max)
		{
			return "";
		}

		// keep only the characters allowed by the input mode
		for(int i = 0; i < max; i++)
		{
			subkey = keyLabels[k].charAt(i);

			// "abc2" gives "abc" in mode 1, "2" in mode 2 and "abc2" in mode 3; "*" and "#" never
			// pass, so those keys type nothing.
			if(0 != (inputMode & 0x1) && (subkey >= 'a' && subkey <= 'z'))
			{
				retVal += subkey;
			}

			if((subkey == ' ') && (0 != (inputMode & 0x4)))
			{
				retVal += subkey;
			}

			if(0 != (inputMode & 0x2) && (subkey >= '0' && subkey <= '9'))
			{
				retVal += subkey;
			}
		}

		return retVal;
	}

	public static final void releaseTimers()
	{
		// Resetting to -1 lets the next constructor start fresh timers.
		if(multiTapTimer >= 0)
		{
			TimerPool.stop(multiTapTimer);
			multiTapTimer = -1;
		}

		if(cursorBlinkTimer >= 0)
		{
			TimerPool.stop(cursorBlinkTimer);
			cursorBlinkTimer = -1;
		}
	}

	public final void scroll()
	{
		if(false == active)
		{
			cursorOn = false;
			return;
		}

		// While a multi-tap character is pending, a blink tick leaves the cursor as it is.
		if(KeyInput.wasPressed(41))
		{
			if(true == firstPress)
			{
				cursorOn = !cursorOn;
			}
		}

		if(KeyInput.wasPressed(43))
		{
			firstPress = true;
			cursorOn = true;
			TimerPool.restart(cursorBlinkTimer);
			TimerPool.resume(cursorBlinkTimer);
		}

		int storedCursorPosition = cursorPos;

		if(KeyInput.wasPressed(14))
		{
			if(true == textSelected)
			{
				// With a preset selection the text is cleared first, so the cursor test below sees
				// position 0 and only resets the key state.
				setText("");
				textSelected = false;
			}

			if(cursorPos > 0)
			{
				String head = super.text.substring(0, cursorPos - 1);
				String tail = super.text.substring(cursorPos, super.text.length());
				cursorPos--;
				setText(head + tail);
				// The next key types a new letter instead of cycling the deleted one.
				lastKey = -1;
				cursorOn = true;
				TimerPool.restart(cursorBlinkTimer);
				return;
			}
			else
			{
				lastKey = -1;
				currentKey = -1;
				return;
			}
		}
		else if(KeyInput.wasPressed(15))
		{
			textSelected = false;
			cursorPos++;

			// Moving past the end restores the old position and leaves the cursor blink untouched.
			if(cursorPos > super.text.length())
			{
				cursorPos = storedCursorPosition;
				return;
			}

			cursorOn = true;

			TimerPool.restart(cursorBlinkTimer);
			return;
		}

		currentKey = findKeyIndex();

		if(-1 != currentKey)
		{
			if(textSelected)
			{
				setText("");
				textSelected = false;
			}

			// repeated presses of the same key cycle through its characters
			if(currentKey == lastKey)
			{
				if(pendingChars.length() > 1)
				{
					// Once the multi-tap window has closed, charIndex resets and control falls
					// through to insert a fresh first character.
					if(true == firstPress)
					{
						charIndex = 0;
					}
					else
					{
						if(cursorPos > 0)
						{
							StringBuffer buffer = new StringBuffer(super.text);
							charIndex++;

							// Wraps the cycle: with "abc" and charIndex 2, the next tap gives
							// index 0 and puts a back in place of the last character.
							charIndex %= pendingChars.length();
							buffer.setCharAt(cursorPos - 1, pendingChars.charAt(charIndex));

							setText(buffer.toString());
							cursorOn = false;
							TimerPool.restart(multiTapTimer);
							return;
						}
					}
				}
			}
			else
			{
				// A new key on a full field is ignored, and lastKey is left unchanged.
				if(super.text.length() == maxLength)
				{
					return;
				}

				pendingChars = charsForKey(currentKey);
				lastKey = currentKey;
				charIndex = 0;
			}

			// Also reached by a same-key press whose pendingChars holds one character, which
			// appends another copy, such as a second "2" in digit-only mode.
			if(super.text.length() < maxLength && pendingChars.length() > 0)
			{
				String head = super.text.substring(0, cursorPos);
				head += pendingChars.charAt(0);
				String tail = super.text.substring(cursorPos++, super.text.length());
				setText(head + tail);
				TimerPool.restart(multiTapTimer);
				cursorOn = false;
				firstPress = false;
			}
		}
	}
}
