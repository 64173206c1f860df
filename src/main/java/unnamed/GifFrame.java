package unnamed;

import javax.microedition.lcdui.Image;

// Обьект представляет информацию о каждом кадре
final class GifFrame {
    public Image image;
    public int delay;

    /**
     * Holds one composited canvas-sized frame and its delay in milliseconds.
     */
    public GifFrame(final Image img, final int del) {
        this.image = img;
        this.delay = del;
    }
}
