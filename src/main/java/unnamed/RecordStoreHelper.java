/*
 * Keeps string values by key in one MIDP record store, with each record holding "#key#value".
 * Every call opens and then closes the store. loadValue scans all records and returns the text
 * after the last matching marker, or an empty string when nothing matches or the store fails.
 * saveValue rewrites every matching record and appends a new one through insertRecord only when
 * none matched.
 */
package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class RecordStoreHelper {
    
    private static String recordStoreName = "SMadsserver";
    private static RecordStore recordStore;
    public static String loadValue(String key) {
        try {
            String value = "";
            recordStore = RecordStore.openRecordStore(recordStoreName, true);
            // Record ids are read from 1 up to the current record count.
            for (int i = 1; i <= recordStore.getNumRecords(); i++) {
                String target = "#" + key + "#";

                String recString = new String(recordStore.getRecord(i));
                if (recString.indexOf(target) >= 0) {
                    int startPos = recString.indexOf(target);
                    // Everything after the marker is the value; for example, record "#level#3"
                    // with key "level" gives "3". A later match overwrites an earlier one.
                    value = recString.substring(startPos + target.length());
                }
            }
            recordStore.closeRecordStore();
            return value;
        } catch (RecordStoreException e) {
            return "";
        }
    }

    public static String saveValue(String key, String value) {
        try {
            String record = "";
            recordStore = RecordStore.openRecordStore(recordStoreName, true);
            for (int i = 1; i <= recordStore.getNumRecords(); i++) {

                String target = "#" + key + "#";
                String recString = new String(recordStore.getRecord(i));
                if (recString.indexOf(target) >= 0) {
                    record = "#" + key + "#" + value;
                    recordStore.setRecord(i, record.getBytes(), 0, record.getBytes().length);
                }
            }
            recordStore.closeRecordStore();
            // This reference comparison holds only while record is still the initial literal,
            // i.e. no record matched; then a new record is appended.
            if (record == "") {

                // insertRecord reopens the store, because it was closed just above.
                return insertRecord(key, value);
            }
            // An empty string means success; on failure the exception's message is returned
            // instead.
            return "";
        } catch (RecordStoreException e) {
            return e.getMessage();

        }
    }

    private static String insertRecord(String key, String value) {
        try {
            recordStore = RecordStore.openRecordStore(recordStoreName, true);

            String record = "#" + key + "#" + value;

            recordStore.addRecord(record.getBytes(), 0, record.getBytes().length);
            recordStore.closeRecordStore();
            return "";
        } catch (RecordStoreException e) {
            return e.getMessage();
        }
    }
    
}
