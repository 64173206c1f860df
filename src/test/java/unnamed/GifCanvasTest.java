/*
 * Runs the GIF canvas end to end after a boot with IOF No, then builds tiny GIF89a files byte by
 * byte to test GifDecoder. The decoder tests cover frame count, delays, transparency, disposal,
 * interlacing and error statuses. gif writes a header and a four-colour global table, then for
 * each frame a graphic control extension, an image descriptor and LZW data. indexes maps decoded
 * pixels back to palette indexes, so frames compare as short strings.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import com.dortavex.RevangeOfKing.Harness;
import com.dortavex.RevangeOfKing.RevangeOfKing;

/**
 * The full-screen GIF image canvas, and the rules of GifDecoder on small GIFs written here.
 */
public class GifCanvasTest {

    /**
     * Palette indexes 0 to 3 are black, red, green and blue.
     */
    private static final int[] PALETTE = {0x000000, 0xFF0000, 0x00FF00, 0x0000FF};

    @BeforeClass
    public static void boot() throws Exception {
        Harness.boot("IOF: No");
    }

    @Test
    public void startShowsTheFirstFrameThenTheNextAndRightThenSelectOpensTheJadLink()
            throws Exception {
        // A one-element array lets the anonymous thread hand back its result.
        final Vector[] result = new Vector[1];
        Thread caller = new Thread() {
            public void run() {
                result[0] = MainCanvas.start(RevangeOfKing.midlet);
            }
        };
        caller.start();
        // start blocks until the GIF is loaded, so it runs on its own thread and join waits at
        // most five seconds.
        caller.join(5000);
        assertNotNull(result[0]);

        MainCanvas canvas = MainCanvas.getInstance();
        assertSame(canvas, Harness.current(canvas));
        GameUtils player = (GameUtils) Harness.get(canvas, "player");
        assertEquals(2, player.items.getFrameCount());
        assertSame(player.items.getFrame(0), player.getCurrentImage());
        // Sleeping for one frame delay plus 200 ms lets the frame loop move on to the second
        // frame.
        Thread.sleep(player.items.getDelay(0) + 200);
        assertSame(player.items.getFrame(1), player.getCurrentImage());

        // RIGHT then FIRE opens the JAD's WWWD link, which the emulator reports as a message.
        canvas.keyPressed(canvas.getKeyCode(Canvas.RIGHT));
        canvas.keyPressed(canvas.getKeyCode(Canvas.FIRE));
        assertTrue(Harness.requested(RevangeOfKing.midlet.getAppProperty("WWWD")));
    }

    /** A frame: bounds, disposal, transparent index (-1 for none), delay in 1/100 s, pixels. */
    private static int[] frame(int left, int top, int width, int height, int disposal,
            int transparent, int delay, boolean interlaced, int... pixels) {
        // Eight header values come first, so f[0..7] are left, top, width, height, disposal,
        // transparent index, delay and interlace flag; pixels follow.
        int[] f = new int[8 + pixels.length];
        int[] head = {left, top, width, height, disposal, transparent, delay, interlaced ? 1 : 0};
        System.arraycopy(head, 0, f, 0, 8);
        System.arraycopy(pixels, 0, f, 8, pixels.length);
        return f;
    }

    /** A GIF89a with PALETTE as its global table; pixels coded 3 bits each, a clear before each. */
    private static byte[] gif(int width, int height, int[]... frames) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write('G');
        out.write('I');
        out.write('F');
        out.write('8');
        out.write('9');
        out.write('a');
        shortLE(out, width);
        shortLE(out, height);
        // The packed byte sets the global table flag and a size field of 1, giving 2^(1+1) = 4
        // entries. Background index 0 is black, and the aspect ratio byte is 0.
        out.write(0x81);
        out.write(0);
        out.write(0);
        for (int color : PALETTE) {
            out.write(color >> 16);
            out.write(color >> 8 & 255);
            out.write(color & 255);
        }
        for (int[] f : frames) {
            out.write(0x21);
            out.write(0xF9);
            out.write(4);
            // Disposal goes in bits 2 to 4, and bit 0 is set only when a transparent index is
            // given. For example, disposal 1 with index 3 gives 1 << 2 | 1 = 5.
            out.write(f[4] << 2 | (f[5] >= 0 ? 1 : 0));
            shortLE(out, f[6]);
            // A -1 for no transparency is written as 0, which the decoder ignores because the flag
            // bit is clear.
            out.write(Math.max(f[5], 0));
            out.write(0);
            out.write(0x2C);
            for (int i = 0; i < 4; i++) {
                shortLE(out, f[i]);
            }
            // 0x40 is the interlace flag; no local colour table is written.
            out.write(f[7] == 1 ? 0x40 : 0);
            // An LZW minimum code size of 2 makes 4 the clear code and 5 the end code. A clear
            // before every pixel keeps the table from growing, so every code stays 3 bits wide.
            out.write(2);
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            int bits = 0, held = 0;
            // The loop runs one step past the pixels to emit the end code 5.
            for (int i = 8; i <= f.length; i++) {
                int[] codes = i < f.length ? new int[] {4, f[i]} : new int[] {5};
                for (int code : codes) {
                    // Codes are packed least significant bit first, and each full byte is written
                    // once 8 bits are held. For pixel 1, clear 4 then 1 gives held = 4 | 1 << 3 =
                    // 12 with 6 bits, so no byte yet.
                    held |= code << bits;
                    for (bits += 3; bits >= 8; bits -= 8, held >>= 8) {
                        data.write(held & 255);
                    }
                }
            }
            // This writes the last partial byte, zero above the bits held.
            data.write(held);
            byte[] bytes = data.toByteArray();
            // The data goes out in sub-blocks of at most 255 bytes, each led by its length; the
            // zero byte after them ends the image data.
            for (int start = 0; start < bytes.length; start += 255) {
                int length = Math.min(255, bytes.length - start);
                out.write(length);
                out.write(bytes, start, length);
            }
            out.write(0);
        }
        // 0x3B is the GIF trailer.
        out.write(0x3B);
        return out.toByteArray();
    }

    private static void shortLE(ByteArrayOutputStream out, int value) {
        out.write(value & 255);
        // GIF stores 16-bit values little-endian.
        out.write(value >> 8);
    }

    private static GifDecoder read(byte[] gif, int expectedStatus) {
        GifDecoder decoder = new GifDecoder();
        // Status 0 means the whole stream was read.
        assertEquals(expectedStatus, decoder.read(new DataInputStream(new ByteArrayInputStream(gif))));
        return decoder;
    }

    /** The frame's pixels as RGB palette indexes, -1 for any other colour. */
    private static String indexes(Image image) {
        int[] argb = new int[image.getWidth() * image.getHeight()];
        image.getRGB(argb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        int[] result = new int[argb.length];
        for (int i = 0; i < argb.length; i++) {
            result[i] = -1;
            for (int p = 0; p < PALETTE.length; p++) {
                // Alpha is masked off, so a pixel matches by RGB alone; a colour outside PALETTE
                // stays -1.
                if ((argb[i] & 0xFFFFFF) == PALETTE[p]) {
                    result[i] = p;
                }
            }
        }
        return Arrays.toString(result);
    }

    @Test
    public void framesKeepTheirDelaysAndATransparentPixelShowsThePreviousFrame() {
        // Delays given in hundredths read back in milliseconds, so 5 becomes 50 and 20 becomes
        // 200. Frame 1's first pixel is its transparent index 3, so it keeps frame 0's colour 1,
        // giving [1, 2].
        GifDecoder decoder = read(gif(2, 1,
                frame(0, 0, 2, 1, 1, -1, 5, false, 1, 1),
                frame(0, 0, 2, 1, 1, 3, 20, false, 3, 2)), 0);
        assertEquals(2, decoder.getFrameCount());
        assertEquals(50, decoder.getDelay(0));
        assertEquals(200, decoder.getDelay(1));
        // A frame index past the end gives a delay of -1 and a null image.
        assertEquals(-1, decoder.getDelay(2));
        assertNull(decoder.getFrame(2));
        assertEquals("[1, 1]", indexes(decoder.getFrame(0)));
        assertEquals("[1, 2]", indexes(decoder.getFrame(1)));

        // The same decoder reads a GIF whose only frame is fully transparent, so anything left
        // from the last GIF would show through.
        assertEquals(0, decoder.read(new DataInputStream(new ByteArrayInputStream(
                gif(2, 1, frame(0, 0, 2, 1, 1, 3, 0, false, 3, 3))))));
        assertEquals("a second GIF starts blank, not over the first one's last frame",
                "[-1, -1]", indexes(decoder.getFrame(0)));
    }

    @Test
    public void disposalTwoClearsToTheBackgroundAndThreeRestoresTheFrameBefore() {
        // Disposal 2 on frame 0 clears its area to background index 0, and frame 1 then draws only
        // the right pixel, giving [0, 2].
        GifDecoder two = read(gif(2, 1,
                frame(0, 0, 2, 1, 2, -1, 0, false, 1, 1),
                frame(1, 0, 1, 1, 1, -1, 0, false, 2)), 0);
        assertEquals("[0, 2]", indexes(two.getFrame(1)));

        // Frame 1 uses disposal 3, so after it is shown the image goes back to frame 0's [1, 1].
        // Frame 2 then draws index 3 on the right, giving [1, 3].
        GifDecoder three = read(gif(2, 1,
                frame(0, 0, 2, 1, 1, -1, 0, false, 1, 1),
                frame(0, 0, 2, 1, 3, -1, 0, false, 2, 2),
                frame(1, 0, 1, 1, 1, -1, 0, false, 3)), 0);
        assertEquals("[2, 2]", indexes(three.getFrame(1)));
        assertEquals("[1, 3]", indexes(three.getFrame(2)));
    }

    @Test
    public void anInterlacedFrameHasItsRowsPutInPassOrder() {
        GifDecoder decoder = read(gif(1, 10,
                frame(0, 0, 1, 10, 1, -1, 0, true, 0, 1, 2, 3, 0, 1, 2, 3, 0, 1)), 0);
        // stream rows 0..9 land on lines 0, 8, 4, 2, 6, 1, 3, 5, 7, 9
        assertEquals("[0, 1, 3, 2, 2, 3, 0, 0, 1, 1]", indexes(decoder.getFrame(0)));
    }

    @Test
    public void aBadHeaderANullStreamAndAStreamCutShortAreErrors() {
        byte[] good = gif(2, 1, frame(0, 0, 2, 1, 1, -1, 0, false, 1, 1),
                frame(0, 0, 2, 1, 1, -1, 0, false, 2, 2));
        byte[] bad = good.clone();
        bad[0] = 'X';
        // A bad signature gives status 1, with no frames read.
        assertEquals(0, read(bad, 1).getFrameCount());
        // A null stream gives status 2.
        assertEquals(2, new GifDecoder().read(null));

        // Dropping the last 8 bytes cuts off the second frame's image, so the status is 1 but the
        // first frame stays.
        GifDecoder cut = read(Arrays.copyOf(good, good.length - 8), 1);
        assertEquals("frames before the cut are kept", 1, cut.getFrameCount());
    }
}
