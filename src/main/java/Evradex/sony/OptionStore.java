/*
 * Keeps the sound and vibration flags in a record store as one record of name/value pairs.
 * createRecord seeds it only when empty, updateRecord overwrites record 1, and loadSettings reads
 * record 1 into the flags that isSoundOn and isVibraOn report. Every storage error is swallowed,
 * so the flags keep their previous values, starting as true.
 */
package Evradex.sony;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public class OptionStore {
    private boolean soundOn = true;
    private boolean vibraOn = true;
    private RecordStore recordStore = null;

    public OptionStore(){
        try {
            // Passing true creates the store if absent; if opening fails recordStore stays null
            // and later calls fail inside their own catch blocks.
            recordStore = RecordStore.openRecordStore("option",true);
        }
        catch(Exception ignore){
            ;
        }
    }

    public final void createRecord(String sound, int sval, String vibra, int vval){
        byte[] rec;
        int num;
        try {
            num = recordStore.getNumRecords();
            // The guard stops repeat calls from adding records, so the settings stay in record 1,
            // the first id a new store assigns.
            if (num == 0){
                rec = serialize(sound, sval, vibra, vval);
                recordStore.addRecord(rec, 0, rec.length);
            }
        } catch (Exception e) {
            ;
        }
    }

    public final void updateRecord(String sound, int sval, String vibra, int vval)
    {
        byte[] rec = serialize(sound, sval, vibra, vval);
        try {
            // Record 1 must already exist, which createRecord provides; otherwise setRecord throws
            // and nothing is saved.
            recordStore.setRecord(1, rec, 0, rec.length);
        } catch (Exception e) {
            ;
        }
    }

    public final void loadSettings()
    {
	System.out.println("CZYTAM PAMIEC");
	try
	{
	    byte[] data = recordStore.getRecord(1);
	    DataInputStream istream = new DataInputStream(new ByteArrayInputStream(data));
	    String sound = istream.readUTF();
	    int sval = istream.readInt();
	    String vibra = istream.readUTF();
	    int vval = istream.readInt();
	    System.out.println(""+sound+" "+sval+"        "+vibra+" "+vval);
	    // A field name that does not match leaves its flag unchanged; a stored 0 means on and any
	    // other value means off, so 1 from the OFF choice turns sound off.
	    if (sound.equals("sound"))
	    {
		if (sval != 0)
			soundOn = false;
		else
		    soundOn = true;
	    }
	    if (vibra.equals("vibra"))
	    {
		if (vval != 0)
		    vibraOn = false;
		else
		    vibraOn = true;
	    }
	}
	catch (Exception e)	{}
    }

    public final boolean isSoundOn(){
        return soundOn;
    }

    public final boolean isVibraOn(){
        return vibraOn;
    }

    private byte[] serialize(String sound, int sval, String vibra, int vval){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try
        {
            dos.writeUTF(sound);
            dos.writeInt(sval);
	    dos.writeUTF(vibra);
	    dos.writeInt(vval);
            // Closing flushes the data stream before the bytes are taken.
            dos.close();
        } catch (Exception ignore){}
        return baos.toByteArray();
    }

    public final void close() {
        try {
            if(recordStore != null) {
                recordStore.closeRecordStore();
            }
        } catch (Exception e) {
            ;
        }
    }
}
