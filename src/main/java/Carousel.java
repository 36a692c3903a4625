import javax.microedition.lcdui.Graphics;

/**
 * A panel of TextBox items. Item bounds are relative to origin. Each item has a layer from 0 to
 * 5: layer 5 is drawn first and 0 last, items of one layer in the order they were added. The
 * selection is the item that was active when added; while the panel has focus, keys 54 and 55
 * move it to the next or previous visible, enabled item.
 */
public final class Carousel
{
	public Rect origin;

	public Rect frame;

	public int count;

	public boolean enabled = true;

	private TextBox[] items;

	private int[] layers;

	private int selected = -1;

	private boolean focused;

	/** A null frame is the area; null items gives the panel room for capacity items. */
	public Carousel(int capacity, Rect area, Rect frame, TextBox[] items)
	{
		origin = new Rect(area);
		this.frame = (null != frame) ? frame : origin;
		this.items = (null != items) ? items : new TextBox[capacity];
		layers = new int[this.items.length];
	}

	public final void addItem(TextBox item, int layer)
	{
		// A panel that is full grows, as when a message box is laid over a screen.
		if(count == items.length)
		{
			TextBox[] moreItems = new TextBox[count + 4];
			int[] moreLayers = new int[count + 4];
			System.arraycopy(items, 0, moreItems, 0, count);
			System.arraycopy(layers, 0, moreLayers, 0, count);
			items = moreItems;
			layers = moreLayers;
		}
		if(item.isActive())
		{
			selected = count;
		}
		items[count] = item;
		layers[count] = layer;
		count++;
	}

	public final TextBox getItem(int index)
	{
		return items[index];
	}

	public final void removeLast(int n)
	{
		while(n-- > 0 && count > 0)
		{
			items[--count] = null;
		}
		if(selected >= count)
		{
			selected = -1;
		}
	}

	public final TextBox getSelected()
	{
		return (selected < 0) ? null : items[selected];
	}

	public final int getSelectedIndex()
	{
		return selected;
	}

	public final void setFocus(boolean on)
	{
		focused = on;
		if(selected >= 0)
		{
			items[selected].setActive(on);
		}
	}

	public final void update()
	{
		if(!enabled)
		{
			return;
		}
		if(focused && selected >= 0)
		{
			if(KeyInput.wasPressed(54))
			{
				moveSelection(1);
			}
			else if(KeyInput.wasPressed(55))
			{
				moveSelection(count - 1);
			}
		}
		for(int i = 0; i < count; i++)
		{
			items[i].scroll();
		}
	}

	private final void moveSelection(int step)
	{
		for(int i = (selected + step) % count; i != selected; i = (i + step) % count)
		{
			if(items[i].visible && items[i].enabled)
			{
				items[selected].setActive(false);
				selected = i;
				items[i].setActive(true);
				return;
			}
		}
	}

	public final void paint(Graphics g)
	{
		Rect clip = new Rect(g);
		g.translate(origin.left, origin.top);
		for(int layer = 5; layer >= 0; layer--)
		{
			for(int i = 0; i < count; i++)
			{
				if(layers[i] == layer)
				{
					items[i].paint(g, null);
				}
			}
		}
		g.translate(-origin.left, -origin.top);
		clip.applyClip(g);
	}
}
