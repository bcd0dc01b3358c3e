/*
 * Runs Google Play in-app billing through IabHelper: setup, an inventory query, purchases and
 * consumption, with each result passed to GetLineHelper as plain strings and a response code. The
 * calls must come in order: setActivity, then initBilling, then, after
 * GetLineHelper.onIabSetupFinished and a true isIabsSetupDone, queryInventory or pay. Before setup
 * is done those calls return without any callback. A purchase finishes only when the activity's
 * result is forwarded through iabHandleActivityResult. mSkuPurchase caches the Purchase for each
 * sku from the inventory query or a successful purchase, and consume(sku) needs that cached
 * object. disposeBilling releases the helper, and later calls then see no helper.
 */
package com.calvolin.get.line;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.calvolin.get.line.billing.Base64;
import com.calvolin.get.line.billing.IabHelper;
import com.calvolin.get.line.billing.IabResult;
import com.calvolin.get.line.billing.Inventory;
import com.calvolin.get.line.billing.Purchase;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PlayIabDelegate {
    private static final String TAG = PlayIabDelegate.class.getSimpleName();
    /**
     * Request code handed to launchPurchaseFlow for the purchase screen.
     */
    public static final int RC_REQUEST = 100001;
    private static PlayIabDelegate sInstance = null;
    /**
     * Lazily creates the shared instance on the first call and hands back the same object
     * afterwards.
     */
    public static PlayIabDelegate getInstance() {
        if (null == sInstance) {
            sInstance = new PlayIabDelegate();
        }

        return sInstance;
    }

    /**
     * Public key string given to the IabHelper constructor in initBilling.
     */
    private static final String APP_PUBLIC_KEY = "YOUR_APP_PUBLIC_KEY";

    private WeakReference<Activity> mWeakActivity = new WeakReference<Activity>(null);
    /**
     * Null before initBilling and after disposeBilling; each billing call checks for that.
     */
    private IabHelper mIabHelper = null;
    /**
     * Holds the latest Purchase per sku, one entry per sku, so a later put for the same sku
     * replaces the earlier object.
     */
    private HashMap<String, Purchase> mSkuPurchase = new HashMap<>();

    public void setActivity(Activity activity) {
        mWeakActivity = new WeakReference<Activity>(activity);
    }

    /**
     * Needs a live activity; it creates the helper with debug logging off and starts the
     * asynchronous setup, whose outcome goes to iabSetupFinished.
     */
    public void initBilling() {
        Log.d(TAG, "init billing");

        Activity activity = mWeakActivity.get();
        if (null == activity) {
            Log.w(TAG, "init billing, weak activity is null, skip");
            return;
        }

        mIabHelper = new IabHelper(activity, APP_PUBLIC_KEY);
        mIabHelper.enableDebugLogging(false);

        mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "onIabSetupFinished");
                iabSetupFinished(result);
            }
        });
    }

    /**
     * GetLineHelper is notified on success and failure alike, so the game should check
     * isIabsSetupDone before buying.
     */
    private void iabSetupFinished(final IabResult result) {
        if (!result.isSuccess()) {
            // Oh noes, there was a problem.
            Log.w(TAG, "Problem setting up in-app billing: " + result);
        } else {
            // Hooray, IAB is fully set up!
            Log.d(TAG, "iab setup finished.");
        }

        GetLineHelper.onIabSetupFinished();
    }

    /**
     * False when no helper exists; otherwise reports whether the helper's setup has finished.
     */
    public boolean isIabsSetupDone() {
        boolean result = false;

        if (mIabHelper == null) {
            result = false;
        } else {
            result = mIabHelper.isSetupDone();
        }

        return result;
    }

    /**
     * Returns with no callback when the helper is missing or not set up; otherwise the result
     * arrives asynchronously in queryInventoryFinished.
     */
    public void queryInventory() {
        if (null == mIabHelper) {
            Log.w(TAG, "wired, iab helper is null, skip");
            return ;
        }

        if (! mIabHelper.isSetupDone()) {
            Log.w(TAG, "iab is NOT setup, skip");
            return ;
        }

        Log.d(TAG, "Setup successful. Querying inventory.");
        mIabHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
            public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                queryInventoryFinished(result, inv);
            }
        });
    }

    /**
     * A failure sends four nulls. A success sends four arrays aligned by index, so entry i of each
     * describes the same purchase. For example, two owned items give four arrays of length 2, and
     * no owned items give four empty arrays, not nulls.
     */
    private void queryInventoryFinished(final IabResult result, final Inventory inventory) {
        if (null == mIabHelper) {
            Log.w(TAG, "queryInventoryFinished, iab helper is null, skip");
            return ;
        }

        if (result.isFailure()) {
            Log.w(TAG, "queryInventoryFinished, result is failure, skip");
            GetLineHelper.onQueryInventoryFinished(null, null, null, null);
        } else {
            Log.d(TAG, "queryInventoryFinished, success");

            ArrayList<String> skuItems = new ArrayList<>();
            ArrayList<String> transactionItems = new ArrayList<>();
            ArrayList<String> signedDataItems = new ArrayList<>();
            ArrayList<String> signatureItems = new ArrayList<>();

            List<Purchase> skuPurchases = inventory.getAllPurchases();
            for (Purchase purchase : skuPurchases) {
                String sku = purchase.getSku();
                String trans = purchase.getOrderId();

                Log.d(TAG, "appending paid item: sku=" + sku + ", transactionId=" + trans);

                String signedData = purchase.getOriginalJson();
                Log.d(TAG, "appending paid item: signed data=" + signedData);

                // If UTF-8 encoding fails, an empty string is kept so that the four lists still
                // line up.
                String dataEncoded = "";
                try {
                    // The purchase JSON is Base64-encoded before being handed on, while the
                    // signature is passed as the Purchase returns it.
                    dataEncoded = Base64.encode(signedData.getBytes("UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                Log.d(TAG, "appending paid item: encoded signed data=" + dataEncoded);

                String signature = purchase.getSignature();
                Log.d(TAG, "appending paid item: signature=" + signature);

                skuItems.add(sku);
                transactionItems.add(trans);
                signedDataItems.add(dataEncoded);
                signatureItems.add(signature);

                // Caches the purchase so a later consume(sku) can find it without buying again.
                mSkuPurchase.put(sku, purchase);
            }

            // The arrays are sized to the lists, so toArray fills them in place.
            String[] arrSku = new String[skuItems.size()];
            String[] arrTrans = new String[transactionItems.size()];
            String[] arrSigned = new String[signedDataItems.size()];
            String[] arrSignature = new String[signatureItems.size()];

            arrSku = skuItems.toArray(arrSku);
            arrTrans = transactionItems.toArray(arrTrans);
            arrSigned = signedDataItems.toArray(arrSigned);
            arrSignature = signatureItems.toArray(arrSignature);
            GetLineHelper.onQueryInventoryFinished(arrSku, arrTrans, arrSigned, arrSignature);
        }
    }

    /**
     * Returns false when no helper exists; otherwise it returns whatever the helper says about
     * having handled this request code.
     */
    public boolean iabHandleActivityResult(int requestCode, int resultCode, Intent data) {
        boolean out = false;
        if (null == mIabHelper) {
            Log.d(TAG, "iabHandleActivityResult, iab helpser is null, skip");
        } else {
            out = mIabHelper.handleActivityResult(requestCode, resultCode, data);
        }

        return out;
    }

    /**
     * Passes straight to purchaseItem, with the sku as the product name.
     */
    public void pay(String sku) {
        Log.d(TAG, "pay, sku=" + sku);
        purchaseItem(sku);
    }

    /**
     * Works only on a sku cached by queryInventory or a successful purchase; otherwise it logs and
     * sends nothing to GetLineHelper.
     */
    public void consume(String sku) {
        Log.d(TAG, "consume, sku=" + sku);
        if (mSkuPurchase.containsKey(sku)) {
            Purchase purchase = mSkuPurchase.get(sku);
            consumeItem(purchase);
        } else {
            Log.w(TAG, "cannot find purchase infor with current sku");
        }
    }

    /**
     * Needs a live activity and finished setup; otherwise it returns without calling
     * GetLineHelper. The outcome arrives in iabPurchaseFinished after the activity result is
     * forwarded.
     */
    public void purchaseItem(final String name) {
        Log.d(TAG, "purchase consumable items, name=" + name);

        Activity activity = mWeakActivity.get();
        if (null == activity) {
            Log.w(TAG, "purchase consumable item, activity is null, skip");
            return ;
        }

        if (null == mIabHelper || !mIabHelper.isSetupDone()) {
            Log.w(TAG, "purchase gas, iab helper is null, or not setup");
            return;
        } else {
            Log.d(TAG, "start purchase flow");
            mIabHelper.launchPurchaseFlow(activity, name, RC_REQUEST,
                    new IabHelper.OnIabPurchaseFinishedListener() {
                        @Override
                        public void onIabPurchaseFinished(IabResult result, Purchase info) {
                            iabPurchaseFinished(result, info);
                        }
                    });
        }
    }

    private void iabPurchaseFinished(final IabResult result, final Purchase purchase) {
        Log.d(TAG, "iabPurchaseFinished, result=" + result + ", purchase=" + purchase);

        if (null == mIabHelper) {
            Log.w(TAG, "iabPurchaseFinished, iab helper is null, skip");
        } else {
            // Each field defaults to an empty string when no Purchase came back, for example on a
            // cancelled or failed purchase.
            int responseCode = result.getResponse();

            String orderId = "";
            if (null != purchase) {
                orderId = purchase.getOrderId();
            }

            String signedData = "";
            if (null != purchase) {
                signedData = purchase.getOriginalJson();
            }

            String signature = "";
            if (null != purchase) {
                signature = purchase.getSignature();
            }

            String sku = "";
            if (null != purchase) {
                sku = purchase.getSku();
            }

            if (result.isSuccess()) {
                Log.d(TAG, "iabPurchaseFinished, Purchase successful.");
                if (mSkuPurchase.containsKey(sku)) {
                    Log.w(TAG, "sku purchase map already contain this purchase, wired case.");
                }

                // Caches only successful purchases, replacing any entry already held for that sku.
                mSkuPurchase.put(sku, purchase);
            } else {
                Log.w(TAG, "iabPurchaseFinished, result is failure");
            }

            String dataEncoded = "";
            try {
                dataEncoded = Base64.encode(signedData.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Called for success and failure alike; the response code is how GetLineHelper tells
            // them apart.
            GetLineHelper.onPayFinished(sku, orderId, dataEncoded, signature, responseCode);
        }
    }

    /**
     * Ignores a null purchase. Otherwise it starts an asynchronous consume and removes the sku
     * from the cache straight away, before the result arrives, so a consume that later fails
     * leaves nothing cached for that sku until queryInventory runs again.
     */
    private void consumeItem(Purchase purchase) {
        if (null == purchase) {
            Log.w(TAG, "consume item, purchase is empty, skip");
            return ;
        }

        if (null == mIabHelper || !mIabHelper.isSetupDone()) {
            Log.w(TAG, "consume item iab helper is null, or not setup");
        } else {
            Log.d(TAG, "consume item, sku=" + purchase.getSku());
            mIabHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
                @Override
                public void onConsumeFinished(Purchase purchase, IabResult result) {
                    iabConsumeFinished(purchase, result);
                }
            });

            // remove purchase object
            String sku = purchase.getSku();
            if (mSkuPurchase.containsKey(sku)) {
                mSkuPurchase.remove(sku);
            } else {
                Log.w(TAG, "consume finished, but cannot find sku in sku purchase map");
            }
        }
    }

    /**
     * Reports sku, order id and response code to GetLineHelper on success or failure, with empty
     * strings when the Purchase is null.
     */
    private void iabConsumeFinished(Purchase purchase, IabResult result) {
        Log.d(TAG, "iabConsumeFinished, result=" + result + ", purchase=" + purchase);

        if (null == mIabHelper) {
            Log.w(TAG, "iabConsumeFinished, iab helper is null, skip");
        } else {
            int responseCode = result.getResponse();
            String orderId = "";
            if (null != purchase) {
                orderId = purchase.getOrderId();
            }

            String sku = "";
            if (null != purchase) {
                sku = purchase.getSku();
            }

            if (result.isSuccess()) {
                Log.d(TAG, "iabConsumeFinished, result success");
            } else {
                Log.d(TAG, "iabConsumeFinished, result fail");
            }

            GetLineHelper.onConsumeFinished(sku, orderId, responseCode);
        }
    }

    /**
     * Disposes the helper and nulls it, so later billing calls take their "no helper" paths;
     * calling it twice does nothing.
     */
    public void disposeBilling() {
        Log.d(TAG, "dispose billing");
        if (null != mIabHelper) {
            mIabHelper.dispose();
            mIabHelper = null;
        }
    }
}
