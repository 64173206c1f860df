/*
 * Boots the MIDlet once with IOF set to No while HTTP goes through a local server that would
 * answer Yes, capturing what the boot prints. It then checks that the ad flag is stored without
 * any request, and that exit from the menu passes through the ad screen.
 */
package com.dortavex.RevangeOfKing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import org.junit.BeforeClass;
import org.junit.Test;

import adstatus.AdStatusServer;

/**
 * IOF No: the ad path from the first start, with no request, and the exit ad screen.
 */
public class AdPathTest {

    private static String printed;

    @BeforeClass
    public static void bootWithIofNo() throws Exception {
        // Port 0 lets the system pick a free port. Because this server would answer Yes, an output
        // with no POST in it shows that no request was sent.
        Harness.proxy(AdStatusServer.start(0, "Yes").getAddress().getPort());
        printed = Harness.printed(new Runnable() {
            public void run() {
                try {
                    Harness.boot("IOF: No");
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    @Test
    public void iofNoStoresTheFlagAndTakesTheAdPathWithNoRequest() throws Exception {
        assertFalse(printed, printed.contains("POST"));
        assertEquals("Yes", RecordStoreUtil.readValue("CheckADD"));
        assertNotNull(Harness.skippableSplash());
    }

    @Test
    public void withTheFlagExitGoesThroughTheExitAdScreen() throws Exception {
        RevangeOfKing midlet = new RevangeOfKing();
        midlet.callMainCanvas();
        // Four DOWN presses from the first item reach the exit item, as in MenuTest, and SELECT
        // then exits.
        for (int i = 0; i < 4; i++) {
            midlet.mainCanvas.keyPressed(-2);
        }
        midlet.mainCanvas.keyPressed(-5);
        assertNotNull(Harness.get(midlet, "adScreen"));
        assertEquals(Boolean.TRUE, Harness.get(midlet, "destroyed"));
    }
}
