package com.meltario.freeway.android;

import app.core.util.Logger;

import com.meltario.freeway.android.purchase.OperationListener;

class InAppInitCallback implements OperationListener {

    final ConsumableProductManager owner;

    InAppInitCallback(ConsumableProductManager manager) {
        owner = manager;
    }

    /**
     * On success, the owned purchases are queried, which starts the consuming. On failure, the
     * consuming flag is cleared so the consume task can start again, the manager's listeners are
     * removed and the service is released.
     */
    @Override
    public void onResult(boolean status, String result) {
        Logger.info(ConsumableProductManager.tag, "is inapp initialization success: " + status);
        if (status) {
            owner.accountService.queryInventory();
        } else {
            owner.consuming = false;
            owner.accountService.removePurchaseListener(owner);
            owner.accountService.removeInventoryListener(owner);
            owner.accountService.release();
        }
    }
}
