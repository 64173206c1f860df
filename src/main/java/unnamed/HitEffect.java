/*
 * Holds a hit effect's position and frame counter, with a sprite cut from the blast image into
 * four equal-width frames laid side by side; a failed load only prints the stack trace and leaves
 * the sprite null.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

// Эффект столкновения с пулей предствлен спрайтом.
public final class HitEffect {

    private Image image;
    Sprite sprite;
    int frame;
    int x;
    int y;

    public HitEffect(final int orgX, final int orgY) {
        this.x = orgX;
        this.y = orgY;
        try {
            this.image = Image.createImage("/res/game/blast.png");
            this.sprite = new Sprite(this.image, this.image.getWidth() / 4,
                                     this.image.getHeight());
        } catch (IOException ex) {
            ex.printStackTrace();
        }

    }
}
