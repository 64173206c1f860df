/*
 * On each timer tick it advances the GameScreen's state and then asks for a repaint, always in
 * that order.
 */
package unnamed;

import java.util.TimerTask;

// Таймер игры
final class GameTimerTask extends TimerTask {
    private GameScreen owner;

    public GameTimerTask(final GameScreen gs) {
        this.owner = gs;
    }

    public final void run() {
        this.owner.refresh();
        this.owner.repaint();
    }
}
