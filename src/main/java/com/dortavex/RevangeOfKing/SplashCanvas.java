/*
 * Full-screen splash that counts its own paints and is repainted once a second by a Timer running
 * RepaintTask from construction. The first two frames show the logo on black, and later frames
 * show the scaled splash image on white. Once readyToSkip is true and more than delayFrames paints
 * have passed, a prompt band is drawn. From then on any key press or touch stops the timer and
 * hands the display to the midlet's main canvas; before that, input is ignored. The midlet can
 * also stop the timer directly through stopTimer.
 */
package com.dortavex.RevangeOfKing;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.GameUtils;

public final class SplashCanvas extends Canvas {

    private int screenHeight, screenWidth;
    /**
     * Used font
     */
    private Font font;
    private Timer splashTimer;
    private Image splashImage, logoImage;
    private RevangeOfKing midlet;
    /**
     * Counts paint calls, not seconds, so repaints from other sources also advance it.
     */
    private int frameCount = 0;
    public boolean readyToSkip = false;
    /**
     * Paints needed before the prompt shows and input is accepted. With the timer as the only
     * source, the sixth paint comes about five seconds in.
     */
    private int delayFrames = 5;

    public SplashCanvas(RevangeOfKing midlet, boolean readyToSkip) {

        this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
                Font.SIZE_SMALL);

        this.setFullScreenMode(true);

        this.readyToSkip = readyToSkip;

        this.midlet = midlet;

        this.screenHeight = this.getHeight();
        this.screenWidth = this.getWidth();

        try {
            splashImage = Image.createImage("/res/splash/Splash.png");
            logoImage = Image.createImage("/res/splash/logo.png");
            System.out.println("scale image");
            // Only the splash image is scaled to the screen; the logo is drawn at its own size. A
            // load failure leaves the images null, and paint skips them.
            splashImage = GameUtils.scaleImage(splashImage, screenWidth, screenHeight);
        } catch (Exception ex) {
        }

        // This is always true on a new canvas, so each splash starts its own timer: the first
        // repaint comes at once, then one every 1000 ms.
        if (splashTimer == null) {
            this.splashTimer = new Timer();
            this.splashTimer.schedule(new RepaintTask(this), 0L, 1000L);
        }
    }

    void stopTimer() {
        System.out.println("call logo");
        if (this.splashTimer != null) {
            this.splashTimer.cancel();
            // Cleared so that a second call does nothing.
            this.splashTimer = null;
        }
    }

    public final void paint(Graphics g) {

        g.setFont(font);
        this.frameCount++;
        g.setColor(0xffffff);
        g.fillRect(0, 0, this.screenWidth, this.screenHeight);

        // The frame count picks the image: frames 1 and 2 get the logo over black, and frame 3
        // onward gets the splash image.
        if (this.splashImage != null && this.frameCount > 2) {
            g.drawImage(this.splashImage, this.screenWidth / 2, 0, Graphics.HCENTER | Graphics.TOP);
        }

        if (this.frameCount <= 2) {
            if (logoImage != null) {
                g.setColor(0x000000);
                g.fillRect(0, 0, this.screenWidth, this.screenHeight);
                g.drawImage(logoImage, this.screenWidth / 2, this.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
            }
        }

        if (this.readyToSkip && this.frameCount > this.delayFrames) {
            // Screens wider than 128 pixels get the longer prompt in a band font-height + 20 tall;
            // narrower screens get the shorter prompt in a band font-height + 5 tall.
            if (this.screenWidth > 128) {
                g.setColor(0x000000);
                g.fillRect(0, this.screenHeight - (this.font.getHeight() + 20), this.screenWidth, this.font.getHeight() + 20);
                g.setColor(0xffffff);
                g.drawString("Press Any Key/Touch Screen",
                        this.screenWidth / 2,
                        this.screenHeight - (this.font.getHeight() + 10),
                        Graphics.TOP | Graphics.HCENTER);
            } else {
                g.setColor(0x000000);
                g.fillRect(0, this.screenHeight - (this.font.getHeight() + 5), this.screenWidth, this.font.getHeight() + 5);
                g.setColor(0xffffff);
                g.drawString("Press Any Key",
                        this.screenWidth / 2,
                        this.screenHeight - (this.font.getHeight() + 8),
                        Graphics.TOP | Graphics.HCENTER);
            }
        }
    }

    protected final void pointerPressed(int x, int y) {
        // Input uses the same test as the prompt, so a key press or touch counts only once the
        // prompt can be showing.
        if (this.frameCount > this.delayFrames && this.readyToSkip) {
            this.stopTimer();
            this.midlet.callMainCanvas();
        }
    }

    protected final void keyPressed(int keyCode) {
        if (this.frameCount > this.delayFrames && this.readyToSkip) {
            this.stopTimer();
            this.midlet.callMainCanvas();
        }
    }

    public final void requestRepaint() {
        this.repaint();
    }
}
