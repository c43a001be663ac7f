/*
 * After a server call task, passes the task's listener to the manager's catalogState when present,
 * then reports the task's catalogId to the manager's locationListener if one is set.
 */
package com.meltario.freeway.android;

class PendingUpdateRunnable implements Runnable {
    final ServerCallTask task;

    PendingUpdateRunnable(ServerCallTask serverCallTask) {
        this.task = serverCallTask;
    }

    @Override
    public void run() {
        if (this.task.listener != null) {
            this.task.manager.catalogState.set(this.task.listener);
        }

        if (this.task.manager.locationListener != null) {
            this.task.manager.locationListener.onResult(this.task.catalogId);
        }

    }
}
