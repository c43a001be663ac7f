/*
 * Timer task that does nothing until the owner's queue is empty. Then it cancels and clears the
 * owner's timer, makes the pending queue the active queue and processes it.
 */
package com.meltario.freeway.android;

import java.util.TimerTask;

class SwapQueueTask extends TimerTask {
    final FavoriteQueueManager owner;

    SwapQueueTask(FavoriteQueueManager favoriteQueueManager) {
        this.owner = favoriteQueueManager;
    }

    @Override
    public void run() {
        if (this.owner.queue.size() == 0) {
            this.owner.timer.cancel();
            this.owner.timer = null;
            this.owner.queue = this.owner.pendingQueue;
            this.owner.processQueue();
        }

    }
}
