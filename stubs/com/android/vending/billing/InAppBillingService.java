// Stand-in for the Play Store's billing service; it answers unpaid.
package com.android.vending.billing;

import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;

public class InAppBillingService extends IInAppBillingService.Stub {
    private static final String TAG = InAppBillingService.class.getSimpleName();

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        Log.d(TAG, "isBillingSupported " + type);
        return 0;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type,
            String continuationToken) {
        Log.d(TAG, "getPurchases " + type);
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", 0);
        b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
        b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
        b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
        return b;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) {
        Log.d(TAG, "getBuyIntent " + sku);
        Bundle b = new Bundle();
        // Every purchase is refused here with no BUY_INTENT, whereas the Play Store returns one
        // for an available sku.
        b.putInt("RESPONSE_CODE", 1); // user canceled
        return b;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        Log.d(TAG, "consumePurchase");
        return 8; // item not owned
    }
}
