/*
 * Reads the 34 byte blocks of /dlg.res into memory, one per loadNext call after open, then serves
 * fields of six-byte records from a selected block. Blocks arrive strictly in stream order, and
 * close releases the stream. select picks a block and rewinds recordIndex, advance steps to the
 * next record, and the getters read the record that the shared static fields current and
 * recordIndex point at.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class DialogLoader
{
	/**
	 * One array per block in load order; a slot stays null until loadNext reaches it.
	 */
	private static byte[][] dialogs = new byte[34][];

	public static InputStream stream;

	public static int loadedCount;

	public static int current;

	public static int recordIndex;

	public static final void open() throws IOException
	{
		stream = "/dlg.res".getClass().getResourceAsStream("/dlg.res");
		DialogLoader.loadedCount = 0;
	}

	public static final void close() throws IOException
	{
		if(null != stream)
		{
			stream.close();
			stream = null;
		}
	}

	public static final boolean loadNext() throws IOException
	{
		if(DialogLoader.loadedCount >= 34)
		{
			return false;
		}

		// Block size is the gap between its offset and the next one, so levelOffsets needs at
		// least 35 entries; offsets 100 and 160 give a 60-byte block.
		int length = ResourceOffsets.levelOffsets[DialogLoader.loadedCount + 1] - ResourceOffsets.levelOffsets[DialogLoader.loadedCount];

		byte[] entry = new byte[length];

		new DataInputStream(stream).readFully(entry, 0, length);

		DialogLoader.dialogs[DialogLoader.loadedCount] = entry;

		DialogLoader.loadedCount++;

		return true;
	}

	public static final boolean hasMore()
	{
		if(DialogLoader.loadedCount < 34)
		{
			return true;
		}

		return false;
	}

	// records are 6 bytes long and follow a one-byte header
	public static final int getSpeaker()
	{
		return DialogLoader.dialogs[DialogLoader.current][1 + DialogLoader.recordIndex * 6 + 0];
	}

	private static final int toUnsignedShift(int src, int amount)
	{
		return (src & 0xff) << amount;
	}

	public static final int getTextId()
	{
		return toUnsignedShift(DialogLoader.dialogs[DialogLoader.current][1 + DialogLoader.recordIndex * 6 + 4], 24) + toUnsignedShift(DialogLoader.dialogs[DialogLoader.current][1 + DialogLoader.recordIndex * 6 + 3], 16) + toUnsignedShift(DialogLoader.dialogs[DialogLoader.current][1 + DialogLoader.recordIndex * 6 + 2], 8) + toUnsignedShift(DialogLoader.dialogs[DialogLoader.current][1 + DialogLoader.recordIndex * 6 + 1], 0);
	}

	public static final int getFlag()
	{
		return DialogLoader.dialogs[DialogLoader.current][1 + DialogLoader.recordIndex * 6 + 5];
	}

	public static final boolean select(int index)
	{
		if(index >= DialogLoader.dialogs.length)
		{
			return false;
		}

		DialogLoader.current = index;
		DialogLoader.recordIndex = 0;

		return true;
	}

	public static final boolean advance()
	{
		DialogLoader.recordIndex++;

		// recordIndex stays incremented even on false. The test fails once byte 4 of the new
		// record lies outside the block: a 13-byte block passes at record 1 (offset 11) and fails
		// at record 2 (offset 17).
		if(1 + DialogLoader.recordIndex * 6 + 4 >= DialogLoader.dialogs[DialogLoader.current].length)
		{
			return false;
		}
		else
		{
			return true;
		}
	}
}
