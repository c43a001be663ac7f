package com.meltario.freeway.android;

import app.core.util.Logger;

import com.meltario.freeway.android.purchase.ConsumeCallback;
import com.meltario.freeway.android.purchase.OperationListener;

class InAppInitCallback implements OperationListener {

    final ConsumableProductManager owner;

    InAppInitCallback(ConsumableProductManager manager) {
        owner = manager;
    }

    /**
     * On success, setup continues. On failure, the consuming flag is cleared so the consume task
     * can start again, the manager's callback is removed and the service is released.
     */
    @Override
    public void onResult(boolean status, String result) {
        Logger.info(ConsumableProductManager.tag, "is inapp initialization success: " + status);
        if (status) {
            owner.accountService.continueSetup();
        } else {
            owner.consuming = false;
            owner.accountService.removeConsumeCallback((ConsumeCallback) owner);
            owner.accountService.removeConsumeCallback((ConsumeCallback) owner);
            owner.accountService.release();
        }
    }
}
