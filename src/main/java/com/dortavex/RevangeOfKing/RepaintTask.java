/*
 * Timer task whose every run asks its owning SplashCanvas to repaint.
 */
package com.dortavex.RevangeOfKing;

import java.util.TimerTask;

final class RepaintTask extends TimerTask {
    
    private SplashCanvas owner;

    public RepaintTask(SplashCanvas owner) {
        this.owner = owner;
    }

    public final void run() {
        this.owner.requestRepaint();
    }
}
