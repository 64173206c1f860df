/*
 * Singleton full-screen canvas that shows the image a GameUtils player supplies and lets the user
 * open its link or leave. start creates and starts the player, then blocks on a shared lock until
 * notifyWaiter clears the waiting flag, and returns the results vector only for player states 0 or
 * 3. paint fetches the player's current image on every call and stretches images taller than 100
 * pixels to fill the screen. Taps, commands and keys lead to openLink or exitApp. run either
 * repaints every 50 ms without end or, when finished is set, plays the decoder's frames with their
 * delays while running holds.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

// Full-screen image canvas; selecting the image opens the player's link
public final class MainCanvas extends Canvas implements Runnable, CommandListener {
    /**
     * Created during class initialisation, before the static block; the constructor only records
     * the canvas size, so it does not need lock.
     */
    private static MainCanvas mc = new MainCanvas();

    private static int screenWidth;
    private static int screenHeight;

    protected static MIDlet midlet;

    private GameUtils player;

    /**
     * Monitor shared by start's wait and notifyWaiter's notify.
     */
    private static Object lock;
    private int pointerX;
    private int pointerY;
    private Image currentImage;

    protected Vector results;

    private int imageWidth;
    private int imageHeight;
    private int imageX;
    private int imageY;

    // Синхронизация
    private static boolean waiting;
    /**
     * run checks this once at entry: false selects the endless repaint loop.
     */
    static boolean finished;
    /**
     * openLink and exitApp clear it to end run's playback loop.
     */
    static boolean running;
    /**
     * Last horizontal key: 1 after RIGHT, 2 after LEFT, 0 before either.
     */
    private int keyState;

    static {
        lock = new Object();

        waiting = false;
        finished = false;
        running = false;
    }

    // Приватный конструктор
    private MainCanvas() {
        screenWidth = this.getWidth();
        screenHeight = this.getHeight();
    }

    public static Vector start(MIDlet midlet) {
        try {
            MainCanvas.midlet = midlet;
            MainCanvas.getInstance().results = new Vector(2);
            finished = false;
            // Set before the loader starts, so a notify that comes before the wait is not lost.
            waiting = true;

            // The player gets the screen size the constructor recorded.
            getInstance().player = new GameUtils(MainCanvas.midlet, screenWidth, screenHeight);
            getInstance().player.start(false);

            synchronized (lock) {
                try {
                    // The flag, not the notify itself, ends the wait, so a spurious wakeup just
                    // waits again.
                    while (waiting) {
                        lock.wait();
                    }
                } catch (Exception er) {
                    er.printStackTrace();
                }
            }

            // Player states 0 and 3 return the results vector and every other state returns null.
            if (getInstance().player.getState() == 0 ||
                    getInstance().player.getState() == 3) {
                return getInstance().results;
            } else {
                return null;
            }


        } catch (Exception ex) {
            return null;
        }
    }


    static MainCanvas getInstance() {
        if (mc != null) {
            return mc;
        } else {
            mc = new MainCanvas();
            return mc;
        }
    }


    @Override
    public final void commandAction(final Command c, final Displayable d) {
        // OK opens the link, EXIT blanks the display, and other commands are ignored.
        if (c.getCommandType() == Command.OK) {
            openLink();
            return;
        }

        if (c.getCommandType() == Command.EXIT) {
            exitApp();
        }
    }


    /**
     * Stops playback, then asks the platform to open the player's URL. When platformRequest
     * returns true the MIDlet must exit before the request can be served, so notifyDestroyed is
     * called; if no exception is thrown, the display is blanked either way.
     */
    private void openLink() {
        running = false;
        String url = this.player.getLinkUrl();

        try {
            if (midlet.platformRequest(url)) {
                midlet.notifyDestroyed();
            }

            closeDisplay();

        } catch (ConnectionNotFoundException ex) {
            ex.printStackTrace();
        }
    }


    private static void exitApp() {
        running = false;

        Display.getDisplay(midlet).setCurrent(null);
    }


    /**
     * Notifies one waiter and clears waiting while holding the lock, which is the condition
     * start's loop checks.
     */
    protected static void notifyWaiter() {

        synchronized (lock) {
            try {
                lock.notify();
                waiting = false;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }


    @Override
    public final void pointerDragged(final int x, final int y) {
        this.pointerX = x;
        this.pointerY = y;
        this.repaint();
    }


    /**
     * Saves the caller's clip, clears the whole canvas, draws the player's image centred, then
     * restores the clip; if the player has no image, the display is blanked instead.
     */
    public final void paint(final Graphics g) {
        int clipValues[] = new int[]{g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight()};

        g.setColor(16119285);
        g.setClip(0, 0, this.getWidth(), this.getHeight());
        g.fillRect(0, 0, this.getWidth(), this.getHeight());

        if (getInstance().player != null) {

            getInstance().currentImage = getInstance().player.getCurrentImage();

            if (getInstance().currentImage != null) {
                imageWidth = getInstance().currentImage.getWidth();
                imageHeight = getInstance().currentImage.getHeight();

                Image img;
                // Images taller than 100 pixels are stretched to exactly the screen size by
                // nearest-neighbour sampling in two passes, columns first and then rows; shorter
                // images are drawn unscaled.
                if (this.imageHeight > 100) {

                    img = getInstance().currentImage;
                    int srcWidth = img.getWidth();
                    int srcHeight = img.getHeight();

                    Image rowImage = Image.createImage(screenWidth, srcHeight);
                    Graphics rowGfx = rowImage.getGraphics();

                    // 16.16 fixed-point step, starting half a step in so each output column takes
                    // the source column under its centre. E.g. 120 wide onto 240 gives a step of
                    // 0x8000 (0.5), so output columns 0 and 1 both read source column 0 and column
                    // 2 reads column 1.
                    int xStep = (srcWidth << 16) / screenWidth;
                    int xPos = xStep / 2;
                    for (int x = 0; x < screenWidth; x++) {
                        rowGfx.setClip(x, 0, 1, srcHeight);
                        // With a 1 px clip, shifting the whole image left by the source column
                        // places that column at x.
                        rowGfx.drawImage(img, x - (xPos >> 16), 0, Graphics.TOP | Graphics.LEFT);
                        xPos += xStep;
                    }


                    // Затем масштабируем по вертикали в финальную картинку
                    img = Image.createImage(screenWidth, screenHeight);
                    Graphics imgGfx = img.getGraphics();

                    // Same fixed-point sampling vertically, copying one row of rowImage into each
                    // screen row.
                    int yStep = (srcHeight << 16) / screenHeight;
                    int yPos = yStep / 2;

                    for (int y = 0; y < screenHeight; y++) {
                        imgGfx.setClip(0, y, screenWidth, 1);
                        imgGfx.drawImage(rowImage, 0, y - (yPos >> 16), Graphics.TOP | Graphics.LEFT);
                        yPos += yStep;
                    }

                    // The hit box uses the stretched size, which equals the screen size.
                    this.imageWidth = img.getWidth();
                    this.imageHeight = img.getHeight();

                } else {
                    img = getInstance().currentImage;
                }

                // Top-left of the drawn image, used by pointerPressed's hit test; for a stretched
                // image both values are 0.
                this.imageX = (screenWidth - this.imageWidth) / 2;
                this.imageY = (screenHeight - this.imageHeight) / 2;

                // Drawn centred, matching imageX and imageY.
                g.drawImage(img, this.getWidth() >> 1, this.getHeight() >> 1, Graphics.HCENTER | Graphics.VCENTER);

            } else {
                closeDisplay();
            }
        }

        g.setClip(clipValues[0], clipValues[1], clipValues[2], clipValues[3]);
    }


    protected final void pointerPressed(final int px, final int py) {
        this.pointerX = px;
        this.pointerY = py;

        // Points on the edges count as inside, because all four comparisons are inclusive.
        if (this.pointerX >= this.imageX && this.pointerX <= this.imageX + this.imageWidth &&
                this.pointerY >= this.imageY && this.pointerY <= this.imageY + this.imageHeight) {
            openLink();
        }

        this.repaint();
    }


    /*
     * Событие при "отпускакнии" курсора
     */
    protected final void pointerReleased(final int x, final int y) {
        this.pointerX = x;
        this.pointerY = y;
        this.repaint();
    }


    // Событие при "отпускакнии" кнопки клавиатуры
    protected final void keyReleased(final int keyCode) {

    }


    /*
     * Событие при нажатии кнопки на клавиатуре
     * code код кнопки на клавиатуре
     */
    protected final void keyPressed(final int code) {
        // Keys are read through their game actions, so device-specific key codes map to LEFT,
        // RIGHT and FIRE.
        int action = this.getGameAction(code);

        switch (action) {
            case LEFT:
                this.keyState = 2;
                break;

            case RIGHT:
                this.keyState = 1;
                break;

            // FIRE after RIGHT opens the link; FIRE in any other key state exits.
            case FIRE:
                if (this.keyState == 1) {
                    openLink();
                    break;
                }

                exitApp();
                break;

            default:
        }

        this.repaint();
    }


    private static void closeDisplay() {
        Display.getDisplay(midlet).setCurrent(null);
    }


    // Repaints continuously, or plays the decoded frames while running
    public final void run() {
        // With finished false this loop never ends, so the playback below runs only if finished
        // was true when run began.
        if (!finished) {

            while (true) {
                try {
                    this.repaint();
                    synchronized (this) {
                        this.wait(50L);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        if (this.player == null || getInstance().player.getCurrentImage() == null) {
            return;
        }

        // Each pass shows every decoded frame in order: process gets the frame, the canvas
        // repaints and waits for the paint to finish, then the thread sleeps for that frame's
        // delay.
        while (running) {

            int size = this.player.items.getFrameCount();
            for (int i = 0; i < size; i++) {

                this.player.process(this.player.items.getFrame(i));

                int delay = this.player.items.getDelay(i);
                this.repaint();
                this.serviceRepaints();

                try {
                    Thread.sleep(delay);
                } catch (Exception er) {
                }
            }
        }

    }
}
