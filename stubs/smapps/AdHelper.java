/* Plain stand-in for the smapps ad SDK, which can't be had here: see the README. */
package smapps;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Banner and full-screen ads of a canvas. This stand-in shows none: the bars are 0 high, nothing
 * is drawn, and a full-screen ad answers false so the canvas goes on at once.
 */
public class AdHelper {

    public static int adIndex;

    public static AdHelper create(MIDlet midlet, int width, int height, Canvas canvas,
            AdListener listener, String adsFlag) {
        return new AdHelper();
    }

    public int getTopHeight() {
        return 0;
    }

    public int getBottomHeight() {
        return 0;
    }

    public void setBackgroundColor(int color) {
    }

    public void setFullScreenAd(boolean fullScreen) {
    }

    public void drawBanners(Graphics g, int x, int y) {
    }

    public boolean drawFullScreenAd(Graphics g) {
        return false;
    }

    public void setBannerFocus(boolean top, boolean bottom) {
    }

    public void keyPressed(int keyCode) {
    }

    public void pointerPressed(int x, int y) {
    }
}
