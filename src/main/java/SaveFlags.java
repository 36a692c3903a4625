import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * What the game keeps in its record store: the high-score table (the five names and their
 * scores) and the saved game (level = round * 10 + answers given, the answer bits
 * and the 30 question slots). Without a stored record, load gives the default table.
 */
public final class SaveFlags
{
	private static final String STORE_NAME = "quiz";

	/** Text ids of the five default names of the high-score table. */
	private static final int DEFAULT_NAMES_TEXT = 114;

	public static String[] defaultNames = new String[5];

	public static String[] names = new String[5];

	public static int[] scores = new int[5];

	public static int currentLevel;

	public static int flags;

	public static int[] levelStates = new int[30];

	public static final void load()
	{
		for(int i = 0; i < 5; i++)
		{
			defaultNames[i] = TextResources.getText(DEFAULT_NAMES_TEXT + i);
			names[i] = defaultNames[i];
			scores[i] = 100 - i * 10;
		}
		try
		{
			RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
			if(store.getNumRecords() > 0)
			{
				DataInputStream input = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
				for(int i = 0; i < 5; i++)
				{
					names[i] = input.readUTF();
					scores[i] = input.readInt();
				}
				currentLevel = input.readInt();
				flags = input.readInt();
				for(int i = 0; i < 30; i++)
				{
					levelStates[i] = input.readInt();
				}
			}
			store.closeRecordStore();
		}
		catch(Exception e)
		{
		}
	}

	public static final void save()
	{
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream output = new DataOutputStream(bytes);
			for(int i = 0; i < 5; i++)
			{
				output.writeUTF(names[i]);
				output.writeInt(scores[i]);
			}
			output.writeInt(currentLevel);
			output.writeInt(flags);
			for(int i = 0; i < 30; i++)
			{
				output.writeInt(levelStates[i]);
			}
			byte[] record = bytes.toByteArray();
			RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
			if(store.getNumRecords() > 0)
			{
				store.setRecord(1, record, 0, record.length);
			}
			else
			{
				store.addRecord(record, 0, record.length);
			}
			store.closeRecordStore();
		}
		catch(Exception e)
		{
		}
	}
}
