/*
 * On any message, whatever its content, it asks the checker's reward manager to poll again.
 */
package com.meltario.freeway.backgroundtask;

import android.os.Handler;
import android.os.Message;

class PollHandler extends Handler {

    final RunningAppChecker manager;

    PollHandler(RunningAppChecker manager) {
        this.manager = manager;
    }

    @Override
    public void handleMessage(Message msg){
        //Poll status once again
        manager.rewardManager.poll();
    }
}
