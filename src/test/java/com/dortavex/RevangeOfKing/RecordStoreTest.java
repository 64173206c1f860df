/*
 * Checks the "#key#value" records kept by RecordStoreUtil and RecordStoreHelper, each in its own
 * store. The tests cover a missing key, rewrites of one key, and values that contain the marker
 * themselves. One boot gives the record store API an emulator to run in.
 */
package com.dortavex.RevangeOfKing;

import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.RecordStoreHelper;

/**
 * The "#key#value" records of RecordStoreUtil (store loveSMS_11) and RecordStoreHelper (store
 * SMadsserver).
 */
public class RecordStoreTest {

    @BeforeClass
    public static void boot() throws Exception {
        Harness.boot("IOF: No");
        // The boot with IOF No stores the ad flag in this store; deleting it leaves the count
        // below to the keys written here.
        RecordStore.deleteRecordStore("loveSMS_11");
    }

    private static int records(String store) throws Exception {
        // Opening with true creates a missing store, so counting an absent store gives 0 rather
        // than failing.
        RecordStore records = RecordStore.openRecordStore(store, true);
        int count = records.getNumRecords();
        records.closeRecordStore();
        return count;
    }

    @Test
    public void aMissingKeyReadsEmpty() {
        assertEquals("", RecordStoreUtil.readValue("never"));
        assertEquals("", RecordStoreHelper.loadValue("never"));
    }

    @Test
    public void writingAKeyAgainOverwritesItsRecordInPlace() throws Exception {
        RecordStoreUtil.writeValue("levelun", "2");
        RecordStoreUtil.writeValue("levelun", "3");
        assertEquals("3", RecordStoreUtil.readValue("levelun"));
        // One record after two writes shows that the second write replaced the first.
        assertEquals(1, records("loveSMS_11"));

        RecordStoreHelper.saveValue("ads", "on");
        RecordStoreHelper.saveValue("ads", "off");
        RecordStoreHelper.saveValue("other", "x");
        assertEquals("off", RecordStoreHelper.loadValue("ads"));
        // Two records for three saves: the repeated ads key reused its record.
        assertEquals(2, records("SMadsserver"));
    }

    @Test
    public void aValueHoldingAMarkerComesBackWholeAndMatchesThatKeyToo() {
        RecordStoreUtil.writeValue("a", "1#a#2");
        assertEquals("1#a#2", RecordStoreUtil.readValue("a"));
        RecordStoreHelper.saveValue("p", "x#q#y");
        assertEquals("x#q#y", RecordStoreHelper.loadValue("p"));
        // Lookup finds "#q#" anywhere in a record, so q matches the text inside p's value
        // "#p#x#q#y" and reads what follows, y.
        assertEquals("a key inside another record's value matches", "y",
                RecordStoreHelper.loadValue("q"));
    }
}
