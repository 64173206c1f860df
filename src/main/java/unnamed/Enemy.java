/*
 * Describes an enemy aircraft with a position, speed, ship type and a sprite made from one of five
 * ship images scaled to the screen. The full constructor loads only the image for the chosen type
 * into the five-slot arrays, scales it, and places the ship just off the left edge with its bottom
 * at orgY. The short constructor only records the path list and the scaled width, leaving the
 * image and sprite arrays unset.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

// Вражеский самолет
public final class Enemy {

    private Image[] images;
    Sprite[] sprites;
    int x;
    int y;
    int width;
    /**
     * Holds the scaled image height; the full constructor subtracts it from orgY so that orgY
     * marks the ship's bottom edge.
     */
    int hitOffset;
    private String[] paths;
    int shipType;
    int speed;

    public Enemy(final int screenWidth, final int screenHeight) {
        this.paths = new String[]{"/res/game/ship1.png", "/res/game/ship2.png",
                "/res/game/ship3.png", "/res/game/ship4.png", "/res/game/ship5.png"};


        int scaledWidth;
        // A 240x400 screen gets a fixed width of 100; any other screen gets 41% of its width, e.g.
        // 176 wide gives 176 * 41 / 100 = 72.
        if (screenWidth == 240 && screenHeight == 400) {
            scaledWidth = 100;
        } else {
            scaledWidth = screenWidth * 41 / 100;
        }

        this.width = scaledWidth;
    }

    public Enemy(final int orgX, final int orgY, final int shipType,
                 final int speed, final int screenWidth, final int screenHeight) {
        this.paths = new String[]{"/res/game/ship1.png", "/res/game/ship2.png",
                "/res/game/ship3.png", "/res/game/ship4.png", "/res/game/ship5.png"};
        this.x = 0;
        this.y = orgY;
        this.shipType = shipType;
        this.speed = speed;
        this.images = new Image[5];
        this.sprites = new Sprite[5];

        try {
            this.images[this.shipType] = Image.createImage(this.paths[this.shipType]);

            int scaleWidth;
            int scaleHeight;
            // Same width rule as the short constructor, with height at 20% of the screen, e.g. 320
            // high gives 64; 240x400 gets exactly 100x80.
            if (screenWidth != 240 || screenHeight != 400) {
                scaleWidth = screenWidth * 41 / 100;
                scaleHeight = screenHeight * 20 / 100;
            } else {
                scaleWidth = 100;
                scaleHeight = 80;
            }

            this.images[this.shipType] = GameUtils.scaleImage(this.images[this.shipType], scaleWidth, scaleHeight);

            // The frame width is half the scaled image, so the image holds two frames side by side
            // at full height.
            this.sprites[this.shipType] = new Sprite(this.images[this.shipType],
                                                     this.images[this.shipType].getWidth() / 2,
                                                     this.images[this.shipType].getHeight());

        } catch (IOException ex) {
            ex.printStackTrace();
        }

        this.width = this.images[this.shipType].getWidth();
        this.hitOffset = this.images[this.shipType].getHeight();
        // Starts fully left of the screen: x is minus the width, e.g. -100 on a 240x400 screen.
        this.x = 0 - this.width;
        this.y = orgY - this.hitOffset;
    }
}
