/*
 * Background worker that sets a GameUtils load state, 2 when alternate is true and 1 otherwise,
 * then passes the flag to setLoading. If anything throws, it reports the error and wakes the
 * thread waiting in MainCanvas.start.
 */
package unnamed;

final class LoadThread extends Thread {
    private final boolean alternate;
    private final GameUtils player;


    LoadThread(final GameUtils player, final boolean alternate) {
        this.player = player;
        this.alternate = alternate;
    }


    public final void run() {
        try {

            if (!this.alternate) {
                GameUtils.setLoadState(this.player, 1);
            } else {
                GameUtils.setLoadState(this.player, 2);
            }

            GameUtils.setLoading(this.player, this.alternate);
        } catch (Exception ex) {
            ex.printStackTrace();
            GameUtils.handleError(this.player);

            MainCanvas.getInstance();
            MainCanvas.notifyWaiter();
        }
    }
}
