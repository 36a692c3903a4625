/*
 * Loads 165 quiz entries plus four int tables from /quest.res, then draws randomized question
 * selections and random offsets from them. open must precede loadNext, whose first call also reads
 * keyTable, sizes, lookup and bounds, the tables that layout, computeSlots and getOffset rely on.
 * layout fills selection with distinct random values per band through computeSlots and
 * assignSlots, then maps each value through keyTable. nextChoice, prevChoice and currentChoice
 * walk that list with a clamped cursor, and the entry getters decode little-endian fields of one
 * loaded entry.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

public final class QuestLoader
{
	/**
	 * Entry layout: bytes 2 to 5 and 6 to 9 are little-endian ints, byte 10 is the right choice,
	 * byte 11 the number of choices, and from byte 12 on come the choices' four-byte text ids.
	 */
	private static byte[][] entries = new byte[165][];

	/**
	 * Maps each value drawn by assignSlots to the number layout finally stores in selection.
	 */
	private static int[] keyTable = new int[105];

	/**
	 * Pool that getOffset samples, split into bands by bounds.
	 */
	private static int[] lookup = new int[60];

	/**
	 * Five band boundaries per group; computeSlots pairs consecutive ones into the value range of
	 * each band.
	 */
	private static int[] sizes = new int[15];

	/**
	 * End indices into lookup: band i of getOffset runs from bounds[i - 1], or 0, up to bounds[i].
	 */
	private static int[] bounds = new int[3];

	public static InputStream stream;

	public static int loadedCount;

	/**
	 * After layout, the first count slots hold keyTable values.
	 */
	public static int[] selection = new int[30];

	public static int cursor = 0;

	public static int count;

	public static Random random = new Random();

	public static final void open() throws IOException
	{
		stream = "/quest.res".getClass().getResourceAsStream("/quest.res");
		QuestLoader.loadedCount = 0;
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
		if(QuestLoader.loadedCount >= 165)
		{
			return false;
		}

		// the tables precede the first entry in the stream
		if(0 == QuestLoader.loadedCount)
		{
			QuestLoader.readInts(keyTable);

			// shift ids from 23, 63 and 103 onward down by 5 for each threshold reached
			for(int i = 0; i < keyTable.length; i++)
			{
				// Each test sees the value already lowered by the one before, so 110 becomes 95,
				// 70 becomes 60 and 30 becomes 25.
				if(keyTable[i] >= 23 + 40 + 40)
				{
					keyTable[i] -= 5;
				}
				if(keyTable[i] >= 23 + 40)
				{
					keyTable[i] -= 5;
				}
				if(keyTable[i] >= 23)
				{
					keyTable[i] -= 5;
				}
			}

			// The read order must match the file: keyTable, sizes, lookup, bounds.
			QuestLoader.readInts(sizes);
			QuestLoader.readInts(lookup);
			QuestLoader.readInts(bounds);
		}

		// Entry size is the gap between consecutive animOffsets values, so that table needs at
		// least 166 entries.
		int length = ResourceOffsets.animOffsets[QuestLoader.loadedCount + 1] - ResourceOffsets.animOffsets[QuestLoader.loadedCount];

		byte[] entry = new byte[length];
		new DataInputStream(QuestLoader.stream).readFully(entry, 0, length);

		QuestLoader.entries[QuestLoader.loadedCount] = entry;

		QuestLoader.loadedCount++;

		return true;
	}

	public static final boolean hasMore()
	{
		if(QuestLoader.loadedCount < 165)
		{
			return true;
		}

		return false;
	}

	private static final int toUnsignedShift(int src, int amount)
	{
		return (src & 0xff) << amount;
	}

	// reads little-endian ints
	private static final void readInts(int[] into) throws IOException
	{
		byte[] tmp = new byte[4 * into.length];

		// A single readFully covers all 4 * n bytes, then each group of four is assembled low byte
		// first.
		new DataInputStream(stream).readFully(tmp, 0, 4 * into.length);

		for(int i = 0; i < into.length; i++)
		{
			into[i] = QuestLoader.toUnsignedShift(tmp[i * 4 + 3], 24) + QuestLoader.toUnsignedShift(tmp[i * 4 + 2], 16) + QuestLoader.toUnsignedShift(tmp[i * 4 + 1], 8) + QuestLoader.toUnsignedShift(tmp[i * 4 + 0], 0);
		}
	}

	public static final int getQuestionText(int entryIndex)
	{
		return QuestLoader.toUnsignedShift(QuestLoader.entries[entryIndex][5], 24) + QuestLoader.toUnsignedShift(QuestLoader.entries[entryIndex][4], 16) + QuestLoader.toUnsignedShift(QuestLoader.entries[entryIndex][3], 8) + QuestLoader.toUnsignedShift(QuestLoader.entries[entryIndex][2], 0);
	}

	public static final int getExplanationText(int entryIndex)
	{
		return QuestLoader.toUnsignedShift(QuestLoader.entries[entryIndex][9], 24) + QuestLoader.toUnsignedShift(QuestLoader.entries[entryIndex][8], 16) + QuestLoader.toUnsignedShift(QuestLoader.entries[entryIndex][7], 8) + QuestLoader.toUnsignedShift(QuestLoader.entries[entryIndex][6], 0);
	}

	public static final int getCategory(int entryIndex)
	{
		// This is a signed byte, so values above 127 come back negative; matches and getRightChoice
		// use the same signed value.
		return QuestLoader.entries[entryIndex][0];
	}

	public static final int getChoiceCount(int entryIndex)
	{
		return QuestLoader.entries[entryIndex][11];
	}

	public static final boolean matches(int entryIndex, int value)
	{
		if(QuestLoader.entries[entryIndex][10] == value)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public static final int getRightChoice(int entryIndex)
	{
		return QuestLoader.entries[entryIndex][10];
	}

	public static final int getChoiceText(int entryIndex, int fieldSlot)
	{
		// Choice n starts at byte 12 + 4n, so choice 2 reads bytes 20 to 23.
		fieldSlot = 12 + fieldSlot * 4;

		return QuestLoader.toUnsignedShift(QuestLoader.entries[entryIndex][fieldSlot + 3], 24) + QuestLoader.toUnsignedShift(QuestLoader.entries[entryIndex][fieldSlot + 2], 16) + QuestLoader.toUnsignedShift(QuestLoader.entries[entryIndex][fieldSlot + 1], 8) + QuestLoader.toUnsignedShift(QuestLoader.entries[entryIndex][fieldSlot + 0], 0);
	}

	public static final void layout(int level, int mode)
	{
		int[] slot;
		int i;
		switch(mode)
		{
			case 1:
			{
				// Mode 1 fills slots 0 to 14 of one group with five bands of 2, 2, 3, 3 and 5
				// slots.
				QuestLoader.count = 15;

				for(i = 0; i < 5; i++)
				{
					slot = QuestLoader.computeSlots(level, mode, i);
					QuestLoader.assignSlots(slot[0], slot[1], slot[2], slot[3]);
				}
				break;
			}

			case 2:
			{
				// Mode 2 makes one draw of 10 distinct values across the group's whole range.
				QuestLoader.count = 10;

				slot = QuestLoader.computeSlots(level, mode, 0);
				QuestLoader.assignSlots(slot[0], slot[1], slot[2], slot[3]);
				break;
			}

			default:
			{
				// The default mode fills slots 0 to 29 with 15 parts: three groups of five bands
				// sized 1, 2, 2, 2 and 3.
				QuestLoader.count = 30;

				for(i = 0; i < 15; i++)
				{
					slot = QuestLoader.computeSlots(level, mode, i);
					QuestLoader.assignSlots(slot[0], slot[1], slot[2], slot[3]);
				}
				break;
			}
		}

		for(i = 0; i < QuestLoader.count; i++)
		{
			// Runs after all draws, because assignSlots stores raw drawn values that only become
			// keyTable entries here.
			QuestLoader.selection[i] = QuestLoader.keyTable[QuestLoader.selection[i]];
		}

		QuestLoader.cursor = 0;
	}

	// returns first slot, slot count and the value range for one part
	public static final int[] computeSlots(int level, int mode, int part)
	{
		// sizes[g * 5 + k] ends band k of group g and starts band k + 1. Band 0 starts where the
		// previous group's band 4 ended, or at 0 for the first group. Mode 2 takes the whole
		// group. Modes 1 and 2 use level as the group, other modes use part / 5.
		int group, offset;
		int[] outArray = new int[4];

		outArray[0] = 0;
		outArray[1] = 0;
		outArray[2] = 0;
		outArray[3] = 0;

		switch(mode)
		{
			case 1:
			{
				switch(part)
				{
					case 0:
					{
						outArray[0] = 0;
						outArray[1] = 2;
						outArray[2] = (level == 0 ? 0 : QuestLoader.sizes[(level - 1) * 5 + 4]);
						outArray[3] = QuestLoader.sizes[level * 5 + 0];
						break;
					}

					case 1:
					{
						outArray[0] = 2;
						outArray[1] = 2;
						outArray[2] = QuestLoader.sizes[level * 5 + 0];
						outArray[3] = QuestLoader.sizes[level * 5 + 1];
						break;
					}

					case 2:
					{
						outArray[0] = 4;
						outArray[1] = 3;
						outArray[2] = QuestLoader.sizes[level * 5 + 1];
						outArray[3] = QuestLoader.sizes[level * 5 + 2];
						break;
					}

					case 3:
					{
						outArray[0] = 7;
						outArray[1] = 3;
						outArray[2] = QuestLoader.sizes[level * 5 + 2];
						outArray[3] = QuestLoader.sizes[level * 5 + 3];
						break;
					}

					case 4:
					{
						outArray[0] = 10;
						outArray[1] = 5;
						outArray[2] = QuestLoader.sizes[level * 5 + 3];
						outArray[3] = QuestLoader.sizes[level * 5 + 4];
						break;
					}
				}
				break;
			}

			case 2:
			{
				outArray[0] = part;
				// Reads the count field, so layout must set count before calling; it is 10 in mode
				// 2.
				outArray[1] = QuestLoader.count;
				outArray[2] = (level == 0 ? 0 : QuestLoader.sizes[(level - 1) * 5 + 4]);
				outArray[3] = QuestLoader.sizes[level * 5 + 4];
				break;
			}

			default:
			{
				// Part 7 gives group 1 and offset 2, so slots 13 and 14 are drawn from sizes[6] up
				// to sizes[7].
				group = part / 5;
				offset = part % 5;

				switch(offset)
				{
					case 0:
					{
						outArray[0] = group * 10 + 0;
						outArray[1] = 1;
						outArray[2] = (group == 0 ? 0 : QuestLoader.sizes[(group - 1) * 5 + 4]);
						outArray[3] = QuestLoader.sizes[group * 5 + 0];
						break;
					}

					case 1:
					{
						outArray[0] = group * 10 + 1;
						outArray[1] = 2;
						outArray[2] = QuestLoader.sizes[group * 5 + 0];
						outArray[3] = QuestLoader.sizes[group * 5 + 1];
						break;
					}

					case 2:
					{
						outArray[0] = group * 10 + 3;
						outArray[1] = 2;
						outArray[2] = QuestLoader.sizes[group * 5 + 1];
						outArray[3] = QuestLoader.sizes[group * 5 + 2];
						break;
					}

					case 3:
					{
						outArray[0] = group * 10 + 5;
						outArray[1] = 2;
						outArray[2] = QuestLoader.sizes[group * 5 + 2];
						outArray[3] = QuestLoader.sizes[group * 5 + 3];
						break;
					}

					case 4:
					{
						outArray[0] = group * 10 + 7;
						outArray[1] = 3;
						outArray[2] = QuestLoader.sizes[group * 5 + 3];
						outArray[3] = QuestLoader.sizes[group * 5 + 4];
						break;
					}
				}
				break;
			}
		}

		return outArray;
	}

	// fills the slots with distinct random values from [bound1, bound2)
	public static final void assignSlots(int slotOffset, int slotCount, int bound1, int bound2)
	{
		int selected = 0;

		int i;
		int r;

		// Offsets are drawn from 0 to range - 1 and shifted by bound1 when stored.
		int range = (bound2 - bound1);

		for(i = slotOffset; i < slotOffset + slotCount; i++)
		{
			r = QuestLoader.randomBelow(range);

			// Linear probe: a taken offset steps upward and wraps to 0 until a free one turns up.
			// With range 5, offsets 3 and 4 taken and a draw of 3, the probe ends at 0. The loop
			// only ends on a free offset, so slotCount must not exceed range.
			while(0L != (selected & (1L << r)))
			{
				r++;

				if(r == range)
				{
					r = 0;
				}
			}

			QuestLoader.selection[i] = r + bound1;

			// The mask is local, so values are distinct only within one call.
			selected = (int)(selected | (1L << r));
		}
	}

	public static final int nextChoice()
	{
		QuestLoader.cursor++;

		// Clamps at the last filled slot rather than wrapping; with count 10 the cursor stops at
		// 9.
		QuestLoader.cursor = (QuestLoader.cursor == QuestLoader.count ? QuestLoader.count - 1 : QuestLoader.cursor);

		return QuestLoader.selection[QuestLoader.cursor];
	}

	public static final int prevChoice()
	{
		QuestLoader.cursor--;

		QuestLoader.cursor = (QuestLoader.cursor == -1 ? 0 : QuestLoader.cursor);

		return QuestLoader.selection[QuestLoader.cursor];
	}

	public static final int currentChoice()
	{
		return QuestLoader.selection[QuestLoader.cursor];
	}

	public static final int getOffset(int index)
	{
		int rnd, lower, upper;

		// With bounds starting 4, 9 and index 1, this samples lookup[4] to lookup[8].
		lower = (0 == index ? 0 : bounds[index - 1]);
		upper = bounds[index];

		rnd = lookup[lower + randomBelow(upper - lower)];

		// The sampled value is lowered by 15, so a lookup value of 20 yields 5.
		return (rnd - 5 - 10);
	}

	public static final int randomBelow(int max)
	{
		// Zero, one and negative bounds all give 0.
		if(1 >= max)
		{
			return 0;
		}

		// Masking to the low 16 bits keeps r non-negative before the modulo, so results lie in [0,
		// max) for max up to 65536.
		int r = (random.nextInt()) & 0x0000ffff;

		r %= max;

		return r;
	}
}
