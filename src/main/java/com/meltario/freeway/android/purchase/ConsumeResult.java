package com.meltario.freeway.android.purchase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the store reports it: its signed JSON receipt and the receipt's signature.
 */
public class ConsumeResult {
    private final String itemType;
    private final String receipt;
    private final String signature;
    private final String orderId;
    private final String sku;
    private final String token;

    public ConsumeResult(String itemType, String receipt, String signature) throws JSONException {
        this.itemType = itemType;
        this.receipt = receipt;
        this.signature = signature;
        JSONObject json = new JSONObject(receipt);
        this.orderId = json.optString("orderId");
        this.sku = json.optString("productId");
        this.token = json.optString("token", json.optString("purchaseToken"));
    }

    /** The receipt JSON, as signed by the store. */
    public String getReceipt() {
        return receipt;
    }

    public String getSignature() {
        return signature;
    }

    /** The order id of the purchase; empty for a test purchase. */
    public String getPayload() {
        return orderId;
    }

    String getItemType() {
        return itemType;
    }

    String getSku() {
        return sku;
    }

    String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "PurchaseInfo(type:" + itemType + "):" + receipt;
    }
}
