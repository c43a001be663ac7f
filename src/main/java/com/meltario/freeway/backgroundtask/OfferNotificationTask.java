/*
 * Runs one tick of a RunningAppChecker and logs any Exception under the checker's log tag, so the
 * exception does not propagate out of run.
 */
package com.meltario.freeway.backgroundtask;

import app.core.util.Logger;

class OfferNotificationTask implements  Runnable {
    final RunningAppChecker manager;

    OfferNotificationTask(RunningAppChecker manager){
        this.manager = manager;
    }

    @Override
    public void run(){
        try{
            manager.tick();
        }catch (Exception e){
            Logger.error(RunningAppChecker.logTag, "exception thrown by task. msg: " + e.getMessage() );
        }
    }
}
