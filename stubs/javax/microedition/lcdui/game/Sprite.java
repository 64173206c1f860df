/*
 * Replacement for MicroEmulator's Sprite, whose pixel-level collidesWith throws for every frame
 * but 0 (see the README). It holds only the members the game calls, and stands before the
 * MicroEmulator jar on every classpath.
 */
package javax.microedition.lcdui.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image cut into equal frames, numbered left to right and then top to bottom, drawn at a
 * position with its top-left corner.
 */
public class Sprite {

    private final Image image;
    private final int frameWidth;
    private final int frameHeight;
    private final int columns;
    private int x;
    private int y;
    private int frame;

    public Sprite(Image image, int frameWidth, int frameHeight) {
        this.image = image;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        this.columns = image.getWidth() / frameWidth;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void setFrame(int frame) {
        // Any frame number is kept here; MIDP's Sprite throws IndexOutOfBoundsException for a
        // frame outside its sequence.
        this.frame = frame;
    }

    public int getWidth() {
        return frameWidth;
    }

    public int getHeight() {
        return frameHeight;
    }

    public void paint(Graphics g) {
        g.drawRegion(image, frameX(), frameY(), frameWidth, frameHeight, 0, x, y,
                Graphics.TOP | Graphics.LEFT);
    }

    /**
     * True when the frames overlap; with pixelLevel, only where both have an opaque pixel.
     */
    public boolean collidesWith(Sprite other, boolean pixelLevel) {
        int left = Math.max(x, other.x);
        int top = Math.max(y, other.y);
        int width = Math.min(x + frameWidth, other.x + other.frameWidth) - left;
        int height = Math.min(y + frameHeight, other.y + other.frameHeight) - top;
        if (width <= 0 || height <= 0) {
            return false;
        }
        if (!pixelLevel) {
            return true;
        }
        int[] mine = pixels(left, top, width, height);
        int[] theirs = other.pixels(left, top, width, height);
        for (int i = 0; i < mine.length; i++) {
            if ((mine[i] >>> 24) != 0 && (theirs[i] >>> 24) != 0) {
                return true;
            }
        }
        return false;
    }

    /** The ARGB pixels of the current frame within a screen rectangle that the frame covers. */
    private int[] pixels(int left, int top, int width, int height) {
        int[] result = new int[width * height];
        image.getRGB(result, 0, width, frameX() + left - x, frameY() + top - y, width, height);
        return result;
    }

    private int frameX() {
        return (frame % columns) * frameWidth;
    }

    private int frameY() {
        return (frame / columns) * frameHeight;
    }
}
