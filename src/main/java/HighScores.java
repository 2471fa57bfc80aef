import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/*
 * Manages scores, and serializes global game settings as well. Responsible for
 * storing and accessing data persistantly.
 */
public class HighScores
implements RecordComparator
{
	public static final int MAX_SCORES = 9;
	private static final String STORE_SETTINGS = "A";
	private static final String STORE_SCORES = "B";

	public int[]    recordIds = new int[MAX_SCORES];
	public int[]    scores = new int[MAX_SCORES];
	public String[] names =  new String[MAX_SCORES];
	int             level;
	boolean         soundOn;
	boolean         vibrateOn;

	RecordStore store;

	public HighScores()
	{
		// Defaults are used and records created only when no stored data can be read.
		if(!load())
		{
			for(int i = 0; i < MAX_SCORES; i++)
			{
				names[i] = "???";
				scores[i] = 0;
			}
			// A level of -1 is the stored value before any level is recorded.
			level = -1;
			soundOn = true;
			vibrateOn = true;
			initStorage();
		}
	}

	private void closeStore()
	throws Exception
	{
		store.closeRecordStore();
	}
	
	private void initStorage()
	{
		try
		{
		//create empty data elements; the record ids are kept so that
		//individual records can be modified later
		//create settings data element
		store = RecordStore.openRecordStore(STORE_SETTINGS, true);
		// Writes the settings record only when the store is new, so it gets record id 1, which
		// save relies on.
		if( store.getNumRecords() == 0 )
		{
			ByteArrayOutputStream bis = new ByteArrayOutputStream();
			DataOutputStream dis = new DataOutputStream(bis);
			dis.writeInt(level);
			dis.writeBoolean(soundOn);
			dis.writeBoolean(vibrateOn);
			store.addRecord(bis.toByteArray(), 0, bis.toByteArray().length);
		}
		closeStore();
		//create emmpty scores data elements
		store = RecordStore.openRecordStore(STORE_SCORES, true);
		if( store.getNumRecords() == 0 )
		{
			ByteArrayOutputStream bis = new ByteArrayOutputStream();
			DataOutputStream dis = new DataOutputStream(bis);
			dis.writeInt(scores[0]);
			dis.writeUTF(names[0]);
			// Every slot starts as a copy of the same default score and name.
			for(int i = 0; i < MAX_SCORES; i++)
			{
				recordIds[i] =
					store.addRecord(bis.toByteArray(), 0,
									bis.toByteArray().length);
			}
		}
		closeStore();
		}
		catch(Exception e)
		{}
	}
	/**
	 * Orders records by their leading int, highest first; a record that cannot be read counts as
	 * 0.
	 */
	public int compare(byte[] first, byte[] second)
	{
		int int1 = 0;
		int int2 = 0;
		try
		{
			DataInputStream stream =
				new DataInputStream(new ByteArrayInputStream(first));
			int1 = stream.readInt();
			stream.close();
			stream = 
				new DataInputStream(new ByteArrayInputStream(second));
			int2 = stream.readInt();
			stream.close();
		}
		catch(Exception exception)
		{}
		if(int1 == int2)
		{
			return 0;
		}
		return int1 >= int2 ? -1 : 1;
	}
	/*
	 * Load all game settings and scores into RAM.
	 */
	public boolean load()
	{
		try
		{
			//get settings data
			store = RecordStore.openRecordStore(STORE_SETTINGS, false);
			RecordEnumeration enumeration =
				store.enumerateRecords(null, null, false);
			// Only the first settings record is read.
			int i = enumeration.nextRecordId();
			byte[] data = store.getRecord(i);
			DataInputStream stream = 
				new DataInputStream(new ByteArrayInputStream(data));
			level = stream.readInt();
			soundOn = stream.readBoolean();
			vibrateOn = stream.readBoolean();
			closeStore();
			//get score records
			store = RecordStore.openRecordStore(STORE_SCORES, false);
			// Passing this as comparator returns scores highest first, so index 0 is the top
			// score.
			enumeration = store.enumerateRecords(null, this, false);
			i = 0;
			while( enumeration.hasNextElement() )
			{
				recordIds[i] = enumeration.nextRecordId();
				data = store.getRecord(recordIds[i]);
				stream = new DataInputStream(new ByteArrayInputStream(data));
				scores[i] = stream.readInt();
				names[i] = stream.readUTF();
				i++;
			}
			closeStore();
			return true;
		}
		catch(Exception e)
		{
			// A missing store or a short record ends here, and the constructor then applies
			// defaults.
			try
			{
				closeStore();
			}
			catch(Exception closing)
			{}
			return false;
		}
	}
	/*
	 * Save any data that has been changed
	 */
	public void save()
	{
		try
		{
			//save settings data
			store = RecordStore.openRecordStore(STORE_SETTINGS, false);
			ByteArrayOutputStream bis = new ByteArrayOutputStream();
			DataOutputStream dis = new DataOutputStream(bis);
			dis.writeInt(level);
			dis.writeBoolean(soundOn);
			dis.writeBoolean(vibrateOn);
			// Settings always go to record id 1, the first id a new record store assigns.
			store.setRecord(1, bis.toByteArray(), 0, bis.toByteArray().length);
			closeStore();
			//save score records
			store = RecordStore.openRecordStore(STORE_SCORES, false);
			for(int i = 0; i < MAX_SCORES; i++)
			{
				bis = new ByteArrayOutputStream();
				dis = new DataOutputStream(bis);
				dis.writeInt(scores[i]);
				dis.writeUTF(names[i]);
				store.setRecord(recordIds[i], bis.toByteArray(), 0,
								bis.toByteArray().length);
			}
			closeStore();
		}
		catch(Exception e)
		{
			try
			{
				closeStore();
			}
			catch(Exception closing)
			{}
		}
	}
	/*
	 * Returns true if passed score qualifies as a high score.
	 */
	public boolean qualifies(int score)
	{
		// A tie with the lowest listed score does not qualify.
		return score > scores[MAX_SCORES-1];
	}
	/*
	 * Add score and name to the high score lists, bumping other
	 * scores/names down as needed to make room.  Assumes score qualifies as
	 * a high score.
	 */
	public void addScore(String s, int score)
	{
		// Walks upward from the second-last slot, shifting each lower score down one place; the
		// old last entry is dropped. With scores 50, 30, 10, adding 40 yields 50, 40, 30.
		for(int j = MAX_SCORES-2; j >= 0; j--)
		{
			if(score >= scores[j])
			{
				names[j+1] = names[j];
				scores[j+1] = scores[j];
				if(j == 0)
				{
					//beats the top score
					names[0] = s;
					scores[0] = score;
				}
			}
			else
			{
				names[j+1] = s;
				scores[j+1] = score;
				break;
			}
		}
	}
}
