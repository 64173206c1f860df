/*
 * Checks the first start with IOF Yes against local servers that answer Yes or No, and against a
 * port that nothing answers, by routing the MIDlet's HTTP to them as its proxy. Each test deletes
 * the record store first, so a new RevangeOfKing behaves as a first start. The printed request
 * line, the stored CheckADD flag and the splash shown are then compared for each answer.
 */
package com.dortavex.RevangeOfKing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import adstatus.AdStatusServer;

/**
 * First starts with IOF Yes, asking the ad-status stand-in (as the HTTP proxy) or no server.
 */
public class AdStatusTest {

    private static final String REQUEST =
            "POST http://www.studio.example/vAppAdsController smAppId=1001 RequestCode=get";
    private static int yes, no, none;

    @BeforeClass
    public static void bootWithStandIns() throws Exception {
        yes = AdStatusServer.start(0, "Yes").getAddress().getPort();
        no = AdStatusServer.start(0, "No").getAddress().getPort();
        // closedPort gives a port nothing listens on, so a request there gets no answer at all.
        none = Harness.closedPort();
        // The boot's own start goes to the closed port, so it cannot reach either server.
        Harness.proxy(none);
        Harness.boot();
    }

    @Before
    public void firstStart() throws Exception {
        // Deleting the store that holds CheckADD makes each test begin as a first start.
        RecordStore.deleteRecordStore("loveSMS_11");
    }

    /**
     * Each run constructs a fresh RevangeOfKing, which is one start of the MIDlet.
     */
    private static final Runnable START = new Runnable() {
        public void run() {
            new RevangeOfKing();
        }
    };

    @Test
    public void yesIsStoredTakesTheAdPathAndLaterStartsAskNoMore() throws Exception {
        Harness.proxy(yes);
        assertTrue(Harness.printed(START).contains(REQUEST));
        assertEquals("Yes", RecordStoreUtil.readValue("CheckADD"));
        assertNotNull("the ad screen hands on to the skippable splash", Harness.skippableSplash());

        // The second start finds CheckADD already Yes, so it sends no POST.
        String printed = Harness.printed(START);
        assertFalse(printed, printed.contains("POST"));
        SplashCanvas splash = Harness.skippableSplash();
        // Six paints carry the splash past its logo, after which a key is let through; an earlier
        // key is ignored, as MenuTest checks.
        for (int i = 0; i < 6; i++) {
            Harness.paint(splash);
        }
        splash.keyPressed(-5);
        assertSame(RevangeOfKing.midlet.mainCanvas, Harness.current(RevangeOfKing.midlet.mainCanvas));
    }

    @Test
    public void noOrNoAnswerGivesThePlainSplash() throws Exception {
        int[] servers = {no, none};
        for (int i = 0; i < servers.length; i++) {
            Harness.proxy(servers[i]);
            // The request line is printed only with the No server; with the closed port it is not.
            // The store is not cleared between the two passes, which holds because a No answer
            // leaves the flag empty.
            assertEquals(servers[i] == no, Harness.printed(START).contains(REQUEST));
            assertEquals("", RecordStoreUtil.readValue("CheckADD"));
            assertFalse("Yes".equals(RevangeOfKing.isRFWP));
            assertNotNull(Harness.skippableSplash());
        }
    }
}
