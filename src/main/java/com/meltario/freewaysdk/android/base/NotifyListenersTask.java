/*
 * Runs on the main thread and passes one change's intent and state to every listener in
 * NetworkMonitor's static list, in the order they were added.
 */
package com.meltario.freewaysdk.android.base;

/**
 * Handler class for notifying the registered listeners
 *
 */
class NotifyListenersTask implements Runnable {

    final NetworkMonitor.NetworkChangeTask task;

    NotifyListenersTask(NetworkMonitor.NetworkChangeTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (!NetworkMonitor.listeners.isEmpty()) {
            for (NetworkMonitor.NetworkListener listener : NetworkMonitor.listeners) {
                listener.onNetworkChanged(task.intent, task.state);
            }
        }
    }
}
