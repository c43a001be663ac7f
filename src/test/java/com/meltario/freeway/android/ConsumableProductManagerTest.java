package com.meltario.freeway.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.binding.Injector;

import com.meltario.freeway.android.PreferenceHelper.PrefKey;
import com.meltario.freeway.android.purchase.PurchaseHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The consume run over the store's billing service: a product the store does not report as owned
 * cannot be consumed, so it stays pending for the next run, and the billing service is released.
 */
@RunWith(RobolectricTestRunner.class)
public class ConsumableProductManagerTest {

    @Test
    public void aProductTheStoreDoesNotOwnStaysPending() throws Exception {
        ConsumableProductManager manager = Injector.get(ConsumableProductManager.class);
        manager.queueProductId("social_week");
        // One run of the task that the consume timer repeats every 10 minutes.
        new ConsumableProductsTask(manager).run();
        assertTrue(manager.consuming);
        for (int i = 0; i < 200 && manager.consuming; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertFalse(manager.consuming);
        assertEquals("social_week", Injector.get(PreferenceHelper.class)
                .getStringValue(PrefKey.CONSUMABLE_PRODUCT_IDS, true));
        assertFalse(Injector.get(PurchaseHandler.class).isReady());
    }
}
