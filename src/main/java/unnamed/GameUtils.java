package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Shared values read from the JAD, image and text helpers, and the loader behind the full-screen
 * GIF image canvas (MainCanvas holds it as its player).
 */
public final class GameUtils {

    public static String appVersion;
    public static String vendor;
    public static String appName;
    public static String smId;
    public static String stats;
    public static String iof;
    public static int smIdNumber;

    /**
     * One generator shared by every randomInt call.
     */
    private static Random random = new Random();

    /** Loader state: 1 or 2 while loading, 3 once the GIF shows, -1 after an error. */
    private int state;
    private MIDlet midlet;
    private String linkUrl;
    private Image currentImage;
    /** The decoded GIF, whose frames and delays MainCanvas.run() plays. */
    GifDecoder items;

    /** The size is MainCanvas's; the canvas itself fits the frames to it. */
    public GameUtils(MIDlet midlet, int width, int height) {
        this.midlet = midlet;
    }

    /**
     * Returns a new w x h image sampled nearest-neighbour from src, alpha kept.
     */
    public static Image scaleImage(Image src, int w, int h) {
        int srcWidth = src.getWidth();
        int srcHeight = src.getHeight();
        int[] srcPixels = new int[srcWidth * srcHeight];
        src.getRGB(srcPixels, 0, srcWidth, 0, 0, srcWidth, srcHeight);
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            // Source row for output row y. For example, a 100 px high source scaled to 50 px takes
            // row 20 for y = 10.
            int row = (y * srcHeight / h) * srcWidth;
            for (int x = 0; x < w; x++) {
                // Columns work the same way: a 200 px wide source scaled to 100 px takes column 6
                // for x = 3.
                pixels[y * w + x] = srcPixels[row + x * srcWidth / w];
            }
        }
        return Image.createRGBImage(pixels, w, h, true);
    }

    public static Image resizeImage(Image src, int w, int h) {
        return scaleImage(src, w, h);
    }

    public static int percent(int value, int pct) {
        // Integer division truncates, so percent(99, 2) is 1, not 1.98.
        return value * pct / 100;
    }

    public static int percentOf(int value, int pct) {
        return percent(value, pct);
    }

    /**
     * Returns min <= n < max.
     */
    public static int randomInt(int min, int max) {
        // max must be above min, since Random.nextInt throws IllegalArgumentException for a bound
        // of zero or less.
        return min + random.nextInt(max - min);
    }

    /**
     * Splits text at spaces into lines no wider than width; a single word wider than width keeps a
     * line of its own.
     */
    public static String[] wrapText(String text, Font font, int width) {
        Vector lines = new Vector();
        String line = "";
        int start = 0;
        // The <= lets the text after the last space be read as a word. Empty text gives one empty
        // word and so an empty array.
        while (start <= text.length()) {
            int end = text.indexOf(' ', start);
            if (end == -1) {
                end = text.length();
            }
            String word = text.substring(start, end);
            // Two spaces in a row give an empty word, which adds an extra space to a non-empty
            // line.
            String joined = line.length() == 0 ? word : line + " " + word;
            if (line.length() > 0 && font.stringWidth(joined) > width) {
                lines.addElement(line);
                line = word;
            } else {
                line = joined;
            }
            start = end + 1;
        }
        if (line.length() > 0) {
            lines.addElement(line);
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    public void start(boolean alternate) {
        new LoadThread(this, alternate).start();
    }

    public int getState() {
        return this.state;
    }

    public String getLinkUrl() {
        return this.linkUrl;
    }

    public Image getCurrentImage() {
        return this.currentImage;
    }

    /** Makes image the one MainCanvas paints. */
    public void process(Image image) {
        this.currentImage = image;
    }

    static void setLoadState(GameUtils player, int state) {
        player.state = state;
    }

    static void handleError(GameUtils player) {
        player.state = -1;
    }

    /**
     * Decodes the GIF, shows its first frame on MainCanvas with the JAD's WWWD link, starts the
     * frame loop and wakes the caller of MainCanvas.start. A GIF that does not decode throws, so
     * LoadThread ends in handleError.
     */
    static void setLoading(GameUtils player, boolean alternate) throws IOException {
        player.items = new GifDecoder();
        int status = player.items.read(new DataInputStream(
                GameUtils.class.getResourceAsStream("/res/ad/ad.gif")));
        // Any nonzero status, or a GIF with no frames, counts as a failed decode.
        if (status != 0 || player.items.getFrameCount() == 0) {
            throw new IOException("GIF status " + status);
        }
        player.process(player.items.getFirstFrame());
        // getAppProperty returns null when the JAD has no WWWD entry.
        player.linkUrl = player.midlet.getAppProperty("WWWD");
        player.state = 3;
        Display.getDisplay(player.midlet).setCurrent(MainCanvas.getInstance());
        MainCanvas.finished = true;
        MainCanvas.running = true;
        new Thread(MainCanvas.getInstance()).start();
        MainCanvas.notifyWaiter();
    }
}
