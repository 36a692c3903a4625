/*
 * Drives a Carousel directly, without the emulator, and checks four things: the selection skips
 * hidden and disabled items, it wraps at both ends, it moves only while the panel has focus, and
 * the active flag follows it. Each key goes through frame, which raises the key in KeyInput, runs
 * one panel update and then resets the banks so the next frame starts empty.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Carousel's selection and focus, which the selector screens rest on. */
public class CarouselTest
{
	/**
	 * Builds a 10 by 10 box with the given flags, so the items differ only in whether the carousel
	 * may land on them.
	 */
	static TextBox item(boolean visible, boolean enabled)
	{
		TextBox box = new TextBox(new Rect(0, 0, 10, 10));
		box.visible = visible;
		box.enabled = enabled;
		return box;
	}

	/**
	 * clearKeys after pressKey makes the key readable to the panel's update, as KeyInputTest
	 * shows, and setBank(0) afterwards leaves nothing over for the next call.
	 */
	static void frame(Carousel panel, int key)
	{
		KeyInput.pressKey(key);
		KeyInput.clearKeys();
		panel.update();
		KeyInput.setBank(0);
	}

	@Test
	public void theSelectionMovesOverVisibleEnabledItemsAndWrapsWhileFocused()
	{
		Carousel panel = new Carousel(2, new Rect(0, 0, 128, 151), null, null);
		TextBox first = item(true, true), hidden = item(false, true), disabled = item(true, false), last = item(true, true);
		first.setActive(true);
		// This invisible item goes in first, so index 0 must be skipped and the selected index
		// starts at 1, on first.
		panel.addItem(item(false, true), 5);
		panel.addItem(first, 0);
		panel.addItem(hidden, 0);
		panel.addItem(disabled, 0);
		panel.addItem(last, 0);
		assertEquals(5, panel.count);
		assertEquals(1, panel.getSelectedIndex());

		panel.setFocus(false);
		assertFalse(first.isActive());
		frame(panel, 54);
		assertSame("no move without focus", first, panel.getSelected());

		panel.setFocus(true);
		assertTrue(first.isActive());
		// Key 54 goes forward from first to last, passing the invisible and the disabled item, and
		// moves the active flag along.
		frame(panel, 54);
		assertSame(last, panel.getSelected());
		assertTrue(last.isActive());
		assertFalse(first.isActive());
		frame(panel, 54);
		assertSame("wrapped", first, panel.getSelected());
		frame(panel, 55);
		assertSame(last, panel.getSelected());

		// Removing the selected last item leaves count at 4 and no selection at all, rather than
		// picking another item.
		panel.removeLast(1);
		assertEquals(4, panel.count);
		assertNull(panel.getSelected());
	}
}
