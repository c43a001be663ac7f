/*
 * Runs on the main looper after the delayed dispatch task fires. It reads the current network
 * state once and hands that state, with the triggering intent, to each registered listener in list
 * order.
 */
package com.meltario.freeway.android;

import android.content.Context;

import app.context.AppContext;

class NotifyNetworkListenersTask implements Runnable {
  final NetworkStateListener.IntentDispatchTask dispatchTask;

  NotifyNetworkListenersTask(NetworkStateListener.IntentDispatchTask dispatchTask) {
    this.dispatchTask = dispatchTask;
  }

  @Override
  public void run() {
    Context context = AppContext.getContext();
    NetworkStateListener.NetworkState state = NetworkStateListener.getNetworkState(context);

    if (!NetworkStateListener.listeners.isEmpty()) {
      for (NetworkStateListener.NetworkChangeListener listener : NetworkStateListener.listeners) {
        listener.onNetworkChanged(dispatchTask.intent, state);
      }
    }
  }
}
