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

    public Bullet(final int startX, final int startY,
                  final int targetX, final int targetY) {

        this.x = startX;
        this.y = startY;

        // Ten steps move the bullet from its start to the top edge and to targetX. Integer
        // division can leave it a few pixels short: startX 45 and targetX 240 give a step of 19.
        this.dy = (this.y / 10);
        this.dx = (targetX - this.x) / 10;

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
