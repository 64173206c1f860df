package unnamed;

import javax.microedition.midlet.MIDlet;

/**
 * The README's example: a MIDlet that shows the GIF image canvas, calling MainCanvas.start from a
 * thread of its own, since the call blocks until the GIF is loaded.
 */
public class GifCanvasExample extends MIDlet {

    protected void startApp() {
        // startApp must return, and MainCanvas.start blocks until the GIF is loaded, so the call
        // runs on this thread.
        new Thread() {
            public void run() {
                System.out.println("start returned " + MainCanvas.start(GifCanvasExample.this));
            }
        }.start();
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
