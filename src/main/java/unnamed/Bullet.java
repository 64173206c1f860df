package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

// Пуля
public final class Bullet {

    private Image image;
    Sprite sprite;
    int x;
    int y;
    int frame;
    int dx;
    int dy;

    public Bullet(final int forceUp, final int forceDown,
                  final int screenWidth, final int screenHeight) {

        this.x = forceUp;
        this.y = forceDown;

        // Ten steps move the bullet from its start to the top edge and to the right edge. Integer
        // division can leave it a few pixels short: startX 45 on a 240-wide screen gives a step of
        // 19.
        this.dy = (this.y / 10);
        this.dx = (screenWidth - this.x) / 10;

        try {
            this.image = Image.createImage("/res/game/bullet.png");
            // The sheet holds 15 frames stacked vertically.
            this.sprite = new Sprite(this.image, this.image.getWidth(),
                                     this.image.getHeight() / 15);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
}
