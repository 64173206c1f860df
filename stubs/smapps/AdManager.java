/* Plain stand-in for the smapps ad SDK, which can't be had here: see the README. */
package smapps;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The game canvas's ads, under the names it calls; like AdHelper, it shows none.
 */
public class AdManager extends AdHelper {

    public static int adAction;

    public static AdManager getInstance(MIDlet midlet, int width, int height, Canvas canvas,
            AdListener listener, String adsFlag) {
        return new AdManager();
    }

    public void setShowFullAd(boolean fullScreen) {
        setFullScreenAd(fullScreen);
    }

    public void drawAds(Graphics g, int x, int y) {
        drawBanners(g, x, y);
    }

    public boolean drawFullAd(Graphics g) {
        return drawFullScreenAd(g);
    }

    public void setAdFocus(boolean top, boolean bottom) {
        setBannerFocus(top, bottom);
    }
}
