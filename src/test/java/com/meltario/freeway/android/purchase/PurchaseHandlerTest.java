package com.meltario.freeway.android.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import app.binding.Injector;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * An in-app purchase through the store's billing service, whose stand-in answers as for a user
 * who pays for nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseHandlerTest {

    @Test
    public void aPurchaseEndsUnpaidAndNothingIsOwned() throws Exception {
        PurchaseHandler purchases = Injector.get(PurchaseHandler.class);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> setup = new ArrayList<>();
        List<Object[]> results = new ArrayList<>();
        List<Boolean> inventory = new ArrayList<>();
        purchases.addPurchaseResultListener((success, message, purchase, code) ->
                results.add(new Object[] {success, purchase, code}));
        purchases.addInventoryListener((success, message) -> inventory.add(success));

        purchases.setup(activity, (success, message) -> setup.add(success + " " + message));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("true Initilization Success", setup.get(0));
        assertTrue(purchases.isReady());

        purchases.launchPurchaseFlowWithoutSkus(activity, "social_week", false, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, results.size());
        assertFalse((Boolean) results.get(0)[0]);
        assertNull(results.get(0)[1]);
        assertEquals(1, results.get(0)[2]);

        purchases.queryInventory();
        for (int i = 0; i < 100 && inventory.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Boolean.TRUE, inventory.get(0));
        assertNull(purchases.findPurchase("social_week"));
        purchases.release();
        assertFalse(purchases.isReady());
    }
}
