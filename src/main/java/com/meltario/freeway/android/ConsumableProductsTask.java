/*
 * Reads the comma-separated ids stored under CONSUMABLE_PRODUCT_IDS, refills the
 * ConsumableProductManager's pendingIds and consumingIds from them, and calls registerListeners.
 * The manager's consuming flag makes a run a no-op while a previous one has not finished.
 */
package com.meltario.freeway.android;

import android.text.TextUtils;

import app.core.util.Logger;

class ConsumableProductsTask implements Runnable {

    final ConsumableProductManager owner;

    ConsumableProductsTask(ConsumableProductManager manager) {
        owner = manager;
    }

    @Override
    public void run() {
        if (!owner.consuming) {
            // The flag stays true until cleared elsewhere, such as by InAppInitCallback on a
            // failed init, or by the empty branch below.
            owner.consuming = true;
            String productIds = owner.preferences.getStringValue(PreferenceHelper.PrefKey.CONSUMABLE_PRODUCT_IDS, true);

            if (!TextUtils.isEmpty(productIds)) {
                String[] productIdList = productIds.split(",");
                owner.pendingIds.clear();
                owner.consumingIds.clear();
                if (productIdList.length > 0) {
                    for (String productId : productIdList) {
                        owner.pendingIds.add(productId);
                    }
                    owner.consumingIds.addAll(owner.pendingIds);
                    Logger.info(ConsumableProductManager.tag, "product to consume list: " + owner.consumingIds.toString());

                    owner.registerListeners();
                }
            } else {
                // With nothing stored, the flag is released and the timer is stopped; consumeTimer
                // is set to null only if cancel reports success.
                owner.consuming = false;
                if (owner.consumeTimer != null && owner.consumeTimer.cancel(true)) {
                    Logger.info(ConsumableProductManager.tag, "consume timer stopped");
                    owner.consumeTimer = null;
                }
            }
        }
    }
}
