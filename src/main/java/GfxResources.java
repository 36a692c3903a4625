import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * The game's images, read one per loader step from /gfx.res, where image i spans
 * ResourceOffsets.imageOffsets[i] up to [i + 1]. Images 0 to 2 are the fonts: their bytes go to
 * ImageHeaders.loadFont before they become Images. Slot 110 holds the score graph drawn at run
 * time.
 */
public final class GfxResources
{
	public static final int IMAGE_COUNT = 110;

	public static Image[] images = new Image[IMAGE_COUNT + 1];

	public static DataInputStream stream;

	public static int loadedCount;

	public static final void open() throws IOException
	{
		stream = new DataInputStream("/gfx.res".getClass().getResourceAsStream("/gfx.res"));
		loadedCount = 0;
	}

	public static final void close() throws IOException
	{
		if(null != stream)
		{
			stream.close();
			stream = null;
		}
	}

	public static final boolean hasNext()
	{
		return loadedCount < IMAGE_COUNT;
	}

	public static final boolean loadNext() throws IOException
	{
		if(!hasNext())
		{
			return false;
		}
		byte[] data = readImage(stream, loadedCount);
		// An image loaded ahead by loadImage is kept.
		if(null == images[loadedCount])
		{
			if(loadedCount < 3)
			{
				ImageHeaders.loadFont(data, loadedCount);
			}
			images[loadedCount] = Image.createImage(data, 0, data.length);
		}
		loadedCount++;
		return true;
	}

	/** Loads one image ahead of the others, such as the loading screen's image 3. */
	public static final void loadImage(int id)
	{
		try
		{
			DataInputStream input = new DataInputStream("/gfx.res".getClass().getResourceAsStream("/gfx.res"));
			input.readFully(new byte[ResourceOffsets.imageOffsets[id]]);
			byte[] data = readImage(input, id);
			input.close();
			images[id] = Image.createImage(data, 0, data.length);
		}
		catch(IOException e)
		{
		}
	}

	private static final byte[] readImage(DataInputStream input, int id) throws IOException
	{
		byte[] data = new byte[ResourceOffsets.imageOffsets[id + 1] - ResourceOffsets.imageOffsets[id]];
		input.readFully(data);
		return data;
	}
}
