/*
 * Keeps a top-ten table of name and score pairs in a MIDP record store. Each record is a UTF name
 * followed by a 4-byte int. The class is its own comparator, so enumerations come back highest
 * score first. addScore appends records until the table is full, then overwrites the lowest entry
 * when a new score beats it. loadScores copies the sorted records into the shared static arrays
 * that screens read. Callers open a store by constructing one and release it with closeStore.
 */
package Evradex.sony;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class HighscoreStore implements RecordComparator {

  /**
   * Stays null if opening fails in the constructor; later calls on it then throw, and each
   * method's catch swallows that, while closeStore skips it.
   */
  private RecordStore recordStore = null;
  public static int maxRecords = 10;
  /**
   * Static, so all instances share them, and each constructor call replaces both with fresh arrays
   * of maxRecords slots holding zeros and nulls.
   */
  public static int[] scores;
  public static String[] names;
  public static int maxEntries = 10;
  /**
   * Computed once at class load as 10 - 1 = 9; a later change to maxRecords does not update it.
   */
  public static int lastIndex = maxRecords-1;
  /**
   * Only loadScores sets this, and addScore reads it to decide whether the table is full, so
   * loadScores must run first on the same instance.
   */
  int recordCount = 0;
  
  public HighscoreStore() {
    try {
      // The second argument creates the store when it does not exist yet.
      recordStore = RecordStore.openRecordStore("dewota7210", true);
      scores = new int[maxRecords];
      names = new String[maxRecords];
    } catch (Exception e) { }
  }
  
  
  
  public final void clearRecords() {
      for (int i = 0; i < maxRecords; i++) {
        // The placeholder encodes to 2 length bytes + 8 name bytes + 4 score bytes = 14 bytes.
        byte[] record = encodeRecord("--------", 0);
        // setRecord fails for ids that were never added, and those failures are ignored, so a
        // store with fewer than ten records only has its existing ids reset.
        try {
          // record ids start at 1
          recordStore.setRecord(i + 1, record, 0, record.length);  
        } catch (Exception e) {}
      }
      
  }
  
  /**
   * Returns -1 (PRECEDES) when rec1 has the higher score, so sorting is descending; equal scores
   * fall back to ascending names, e.g. ("Ann",30) against ("Bob",30) gives -1; an unreadable
   * record counts as 0 (EQUIVALENT).
   */
  public final int compare(byte[] rec1, byte[] rec2) {
    try {
      DataInputStream in1 =
          new DataInputStream(new ByteArrayInputStream(rec1));
      DataInputStream in2 =
          new DataInputStream(new ByteArrayInputStream(rec2));
          String name1 = in1.readUTF();
          int score1 = in1.readInt();
          String name2 = in2.readUTF();
          int score2 = in2.readInt();
          
          if (score1 != score2) {
          return (score1 > score2) ? -1 : 1;
          } else {
            int i = name1.compareTo(name2);
            if (i == 0) {return 0;}
          return (i < 0) ? -1 : 1;
          }
    } catch (Exception ex) {
      return 0;
    }
  }
  
  /**
   * If a write fails, whatever bytes were written before the failure are returned.
   */
  private byte[] encodeRecord(String name, int score) {
    ByteArrayOutputStream bo = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bo);
    try {
      out.writeUTF(name);
      out.writeInt(score);
      out.close();
    } catch (Exception e) { }
    return(bo.toByteArray());
  }
  
  public final void closeStore() {
    try {
      if (recordStore != null) {recordStore.closeRecordStore();}
    } catch (Exception e) { }
  }
  
  
  public final  int countRecords() {
    int n = 0;
    try {
      n = recordStore.getNumRecords();
    } catch (Exception e) {   }
    return n;
  }
  
  
  public final  void addScore(String playerName, int points) {
    try {
      byte[] data = encodeRecord(playerName, points);
      // The returned count is discarded; the test below uses recordCount, which comes from
      // loadScores.
      countRecords();
      if (recordCount >= maxRecords) {
        
          // walk the sorted records to find the lowest score's id
          RecordEnumeration re = recordStore.enumerateRecords(null, this,true);
          // With an empty enumeration this stays 0, getRecord(0) throws, and the outer catch drops
          // the score.
          int recId=0;
          while (re.hasNextElement()) {
            try {
              recId =re.nextRecordId();
              byte[] rec = recordStore.getRecord(recId);
              DataInputStream din = 
                  new DataInputStream(new ByteArrayInputStream(rec));
              din.readUTF();
              din.readInt();
            } catch (Exception ex) {}  
          }
          byte[] rec = recordStore.getRecord(recId);
              DataInputStream din = 
                  new DataInputStream(new ByteArrayInputStream(rec));
              din.readUTF();
              int score = din.readInt();
              
              // The test is strict, so with a lowest score of 10, points of 10 leave it in place
              // and 11 overwrite it under the same record id.
              if (points > score) {
                try {
                recordStore.setRecord(recId, data, 0, data.length);
                } catch (Exception ex) {}
              }
        re.reset();
        re.destroy();
      } else {
          try {
          // Below ten records every score is appended without any comparison.
          recordStore.addRecord(data, 0, data.length);
          } catch (Exception ex) {}
      }
    } catch (Exception e) {  }
  }
  
  
  public final void loadScores() {
    try {
      RecordEnumeration re =
          recordStore.enumerateRecords(null, this, true);
      int i = 0;
      // This counts every record, including any beyond maxRecords.
      recordCount = re.numRecords();
      while (re.hasNextElement()) {
        try {
          int recId = re.nextRecordId();
          byte[] rec = recordStore.getRecord(recId);
          DataInputStream din = 
          new DataInputStream(new ByteArrayInputStream(rec));
          // Only the first maxRecords sorted entries are copied; slots past the record count keep
          // their current contents.
          if (i < maxRecords) {
          names[i] = din.readUTF();
          scores[i] = din.readInt();
          }
        } catch (Exception e) {}
        // The index advances even when a record fails to read, so that slot stays unfilled and the
        // entries after it keep their ranks.
        ++i;
      }
      re.reset();
      re.destroy();
    } catch (Exception ex) { }
  }
  
}
