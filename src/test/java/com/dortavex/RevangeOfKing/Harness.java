package com.dortavex.RevangeOfKing;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/**
 * Boots the MIDlet in MicroEmulator's Headless mode, with the shipped JAD and any lines that
 * replace its own, and reads the state the tests look at.
 */
public final class Harness {

    /** What the emulator has shown in its message boxes, platformRequest's URLs among them. */
    private static final Vector messages = new Vector();

    /**
     * Boots with the JAD's properties, each "Key: value" given replacing the shipped one, and a
     * bare "Key:" leaving it out.
     */
    public static RevangeOfKing boot(String... jadLines) throws IOException {
        StringBuilder jad = new StringBuilder();
        for (String line : Files.readAllLines(Paths.get("src/main/resources/RevangeOfKing.jad"))) {
            // The key runs up to and including the first colon. A line with no colon gets an empty
            // key, which every given line starts with.
            String key = line.substring(0, line.indexOf(':') + 1);
            for (String given : jadLines) {
                // This is a prefix match on the key. When several given lines match, the last one
                // wins.
                if (given.startsWith(key)) {
                    line = given;
                }
            }
            // Only shipped keys are written, so a given line for a key the JAD lacks is never
            // added.
            if (line.length() > key.length()) {
                jad.append(line).append('\n');
            }
        }
        File file = File.createTempFile("game", ".jad");
        file.deleteOnExit();
        FileOutputStream out = new FileOutputStream(file);
        out.write(jad.toString().getBytes("UTF-8"));
        out.close();
        // Each boot adds another listener, so after two boots every message is stored twice.
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable error) {
                messages.addElement(text);
            }
        });
        // The system class loader makes the MIDlet's classes the ones the tests see, so statics
        // such as RevangeOfKing.midlet can be read directly.
        Headless.main(new String[] {"--appclassloader", "system",
                RevangeOfKing.class.getName(), "--propertiesjad", file.getPath()});
        return RevangeOfKing.midlet;
    }

    /** True once done holds, polled for up to three seconds. */
    public static boolean await(BooleanSupplier done) throws InterruptedException {
        // 150 polls 20 ms apart make the three seconds. Time spent inside done is not counted.
        for (int i = 0; i < 150; i++) {
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** True once the emulator has been asked to open url. */
    public static boolean requested(final String url) throws InterruptedException {
        return await(() -> {
            for (int m = 0; m < messages.size(); m++) {
                if (((String) messages.elementAt(m)).endsWith(" " + url)) {
                    // The match is removed, so a second call for the same url needs a new request.
                    messages.removeElementAt(m);
                    return true;
                }
            }
            return false;
        });
    }

    /** What is printed on System.out while start runs. */
    public static String printed(Runnable start) {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush makes each println reach the buffer at once. System.out is restored even if
        // start throws.
        System.setOut(new PrintStream(printed, true));
        try {
            start.run();
        } finally {
            System.setOut(out);
        }
        return printed.toString();
    }

    /** The splash on screen once it lets a key through, or null if none does. */
    public static SplashCanvas skippableSplash() throws InterruptedException {
        return await(() -> current() instanceof SplashCanvas && ((SplashCanvas) current()).readyToSkip)
                ? (SplashCanvas) current() : null;
    }

    /** Sends the MIDlet's HTTP to port on this machine, as its proxy. */
    public static void proxy(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    /** A port on this machine that nothing listens on. */
    public static int closedPort() throws IOException {
        // Port 0 lets the system choose a free port, and closing the socket leaves nothing
        // listening there.
        ServerSocket socket = new ServerSocket(0);
        socket.close();
        return socket.getLocalPort();
    }

    public static Displayable current() {
        return Display.getDisplay(RevangeOfKing.midlet).getCurrent();
    }

    /** The displayable shown once the display has taken want, or when it gives up. */
    public static Displayable current(Displayable want) throws InterruptedException {
        // The result of the wait is ignored, and the caller compares the return value with want.
        await(() -> current() == want);
        return current();
    }

    /** Paints canvas, as the display would, into an image of its size. */
    public static void paint(Canvas canvas) throws Exception {
        Method paint = canvas.getClass().getDeclaredMethod("paint", Graphics.class);
        paint.setAccessible(true);
        paint.invoke(canvas, Image.createImage(canvas.getWidth(), canvas.getHeight()).getGraphics());
    }

    public static Object get(Object owner, String name) throws Exception {
        return field(owner, name).get(owner);
    }

    public static void set(Object owner, String name, Object value) throws Exception {
        field(owner, name).set(owner, value);
    }

    private static Field field(Object owner, String name) throws NoSuchFieldException {
        // Walks up the superclasses. The loop ends only by returning a field or by rethrowing at
        // the top class.
        for (Class c = owner.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                if (c.getSuperclass() == null) {
                    throw e;
                }
            }
        }
    }

    /** A Graphics that keeps every string drawn on it. */
    public static final class Recorder extends Graphics {
        public final Vector strings = new Vector();

        public void drawString(String text, int x, int y, int anchor) {
            strings.addElement(text);
        }

        public void drawImage(Image image, int x, int y, int anchor) {
        }
    }
}
