/*
 * Parses the purchase JSON once, in the constructor, and keeps orderId, productId and
 * purchaseToken next to the unchanged JSON and signature. optString turns a missing field into an
 * empty string, so only malformed JSON throws. IabHelper builds a Purchase only after verify has
 * accepted the signature over that exact JSON.
 */
package com.calvolin.get.line.billing;

import org.json.JSONException;
import org.json.JSONObject;

/** One in-app purchase, as signed by the Play Store. */
public class Purchase {
    private final String mOrderId;
    private final String mSku;
    private final String mToken;
    private final String mOriginalJson;
    private final String mSignature;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        mOrderId = o.optString("orderId");
        mSku = o.optString("productId");
        mToken = o.optString("purchaseToken");
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getSku() {
        return mSku;
    }

    public String getToken() {
        return mToken;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }

    @Override
    public String toString() {
        return "Purchase: " + mOriginalJson;
    }
}
