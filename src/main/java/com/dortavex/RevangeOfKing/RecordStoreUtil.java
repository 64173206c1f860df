/*
 * Stores string values by key in a single RecordStore, with each record holding the text
 * "#key#value". readValue and writeValue each open the store, scan every record for the "#key#"
 * marker and close the store again. When no record matches, writeValue falls back to appendRecord,
 * which reopens the store to add a new record.
 */
package com.dortavex.RevangeOfKing;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class RecordStoreUtil {

    private static String storeName = "loveSMS_11";
    private static RecordStore recordStore;

    public static String readValue(String key) {
        String result = "";
        try {
            recordStore = RecordStore.openRecordStore(storeName, true);

            for (int recordId = 1; recordId <= recordStore.getNumRecords(); recordId++) {
                String target = "#" + key + "#";
                String record = new String(recordStore.getRecord(recordId));
                if (record.indexOf(target) >= 0) {
                    // The value is everything after the marker up to the end of the record, so
                    // "#levelun#3" gives "3". If several records match, the last one wins.
                    result = record.substring(record.indexOf(target)
                            + target.length());
                }
            }
            recordStore.closeRecordStore();
        } catch (RecordStoreException e) {
            // A store failure gives null, unlike the empty string returned for a missing key.
            return null;
        }
        return result;
    }

    public static String writeValue(String key, String value) {
        try {
            recordStore = RecordStore.openRecordStore(storeName, true);
            String result = "";
            for (int recordId = 1; recordId <= recordStore.getNumRecords(); recordId++) {
                String target = "#" + key + "#";
                String record = new String(recordStore.getRecord(recordId));
                if (record.indexOf(target) >= 0) {
                    result = "#" + key + "#" + value;
                    // Every record that matches is overwritten with the new key and value.
                    recordStore.setRecord(recordId,result.getBytes(), 0, result.getBytes().length);
                }
            }
            recordStore.closeRecordStore();
            // This is a reference check: result still holds the literal assigned above only when
            // no record matched, because a match replaces it with a newly built string.
            if (result == "") {
               return appendRecord(key, value);
            }
        } catch (RecordStoreException e) {
            // Failures are reported as the exception's message; success returns an empty string.
            return e.getMessage();
        }
        return "";
    }

    private static String appendRecord(String key, String value) {
        try {
            recordStore = RecordStore.openRecordStore(storeName, true);
            String record = "#" + key + "#" + value;
            recordStore.addRecord(record.getBytes(), 0, record.getBytes().length);
            recordStore.closeRecordStore();
        } catch (RecordStoreException e) {
            return e.getMessage();
        }
        return "";
    }
}
