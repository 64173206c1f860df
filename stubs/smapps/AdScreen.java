/* Plain stand-in for the smapps ad SDK, which can't be had here: see the README. */
package smapps;

import javax.microedition.midlet.MIDlet;

/**
 * Start and exit ad screen. This stand-in shows no ad and hands on to its listener at once.
 */
public class AdScreen {

    private AdScreenListener listener;

    public AdScreen(MIDlet midlet, int smId, String stats, AdScreenListener listener) {
        this.listener = listener;
    }

    public void showOnStart() {
        listener.startMainApp();
    }

    public void showOnExit() {
        listener.ExisMainApp();
    }
}
