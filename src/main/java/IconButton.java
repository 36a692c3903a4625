/*
 * Image button that shows a centred caption. While it is enabled and either hidden or active, each
 * scroll call turns into a KeyInput key event carrying its key and command. setActive reacts only
 * to real state changes, shifting or highlighting according to actionType and pressing key 44 on
 * activation. create sizes the button from its image, and createLeft and createRight make hidden
 * buttons at fixed top-corner positions.
 */
import javax.microedition.lcdui.Graphics;

public final class IconButton extends TextBox
{
	public int key;

	public int command;

	public int actionType;

	public String caption;

	private IconButton(Rect rect)
	{
		super(rect);
	}

	public IconButton(Rect rect, int key, int command, int actionType)
	{
		super(rect);
		visible = true;
		this.key = key;
		this.command = command;
		this.actionType = actionType;
	}

	public final void paint(Graphics g, Rect view)
	{
		super.paint(g, view);
	}

	public final void scroll()
	{
		if(false == enabled)
		{
			return;
		}

		if(visible && false == active)
		{
			return;
		}

		KeyInput.postKeyEvent(key, command);
	}

	public final void setActive(boolean value)
	{
		boolean oldValue = active;

		super.setActive(value);

		if(active != oldValue)
		{
			switch(actionType)
			{
				case 1:
				{
					// pressed buttons shift left, released ones move back
					if(true == value)
					{
						bounds.translate(-6, 0);
					}
					else
					{
						bounds.translate(6, 0);
					}
					break;
				}
				case 2:
				{
					highlightVisible = active;
					break;
				}
			}

			// Fires only on the false-to-true change, because the enclosing test skips repeated
			// calls with the same value.
			if(value)
			{
				KeyInput.pressKey(44);
			}
		}
	}

	public static final IconButton create(int left, int top, String caption, int id, int key, int command, int actionType)
	{
		int w = GfxResources.images[id].getWidth();
		int h = GfxResources.images[id].getHeight();

		if(null == caption)
		{
			caption = new String();
		}
		// Caption top offset; a 21-pixel-high image gives (21 - 9) / 2 - 1 = 5.
		int y = (h - 9) / 2 - 1;

		int stringWidth = ImageHeaders.stringWidth(caption, 0);
		IconButton tb = new IconButton(new Rect(left, top, left + w, top + h), key, command, actionType);

		// caption is centred horizontally and vertically on the image
		tb.setText(caption, new Rect((w - stringWidth) / 2, y, w, h), 0, false);

		tb.setBackground(null, 0xff00ff, id);

		return tb;
	}

	public static final IconButton createLeft(String caption, int i, int y)
	{
		IconButton ib;

		ib = IconButton.create(1, 1, caption, i, 16, y, 0);
		ib.visible = false;

		return ib;
	}

	public static final IconButton createRight(String caption, int id, int y)
	{
		int x;
		IconButton ib;

		// Right-aligned so the right edge lands at 127; a 30-pixel-wide image starts at x 97.
		x = 128 - GfxResources.images[id].getWidth() - 1;
		ib = IconButton.create(x, 1, caption, id, 17, y, 0);
		ib.visible = false;

		return ib;
	}
}
