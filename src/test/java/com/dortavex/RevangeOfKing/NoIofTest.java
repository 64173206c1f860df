package com.dortavex.RevangeOfKing;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;

/**
 * A start from a JAD with no IOF property, and no ad-status server to answer.
 */
public class NoIofTest {

    @Test
    public void withNoIofTheStartStillShowsTheSplash() throws Exception {
        Harness.proxy(Harness.closedPort());
        // An IOF line with no value; the splash must still become skippable.
        Harness.boot("IOF:");
        assertNotNull(Harness.skippableSplash());
    }
}
