// Stand-in for the app store's in-app billing service: the service an app binds with the action
// "com.android.vending.billing.InAppBillingService.BIND" and reaches through
// IInAppBillingService.Stub.asInterface. No store runs here, and billing is not rebuilt: it answers
// as the store answers a user who has paid for nothing. Billing is supported, nothing is owned,
// and a buy request comes back as a purchase not made (response 1, cancelled by the user), so no
// consume can succeed either (response 8, item not owned). Nothing in the app changes that.
package com.android.vending.billing;

import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

public class IInAppBillingService {
    static final int RESULT_OK = 0;
    static final int RESULT_USER_CANCELED = 1;
    static final int RESULT_ITEM_NOT_OWNED = 8;

    private static final IInAppBillingService STORE = new IInAppBillingService();

    public static class Stub {
        /** The binder of the bound service; whatever it is, the answers are this stand-in's. */
        public static IInAppBillingService asInterface(IBinder service) {
            return STORE;
        }
    }

    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return RESULT_OK;
    }

    /** The owned purchases of the type: none. */
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", RESULT_OK);
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
        return answer;
    }

    /** A buy request: the purchase is not made, so no buy intent comes back. */
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", RESULT_USER_CANCELED);
        return answer;
    }

    /** A subscription change: answered as a buy request. */
    public Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus, String newSku,
            String type, String developerPayload) {
        return getBuyIntent(apiVersion, packageName, newSku, type, developerPayload);
    }

    /** Nothing is owned, so nothing can be consumed. */
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return RESULT_ITEM_NOT_OWNED;
    }
}
