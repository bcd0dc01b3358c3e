/*
 * Talks to the Play Store billing service through a bound AIDL interface and turns each answer
 * into an IabResult. Codes 0 and above come from the service, and the negative IABHELPER codes
 * mark failures found locally. startSetup must run first: it binds, and mSetupDone turns true only
 * when the connected service reports billing as supported. A purchase starts with
 * launchPurchaseFlow, and its answer must be passed back into handleActivityResult. Inventory
 * queries and consumes run on new threads and post their listener calls to the main looper, and
 * verify checks every signed purchase against the constructor's key before a Purchase is built.
 */
package com.calvolin.get.line.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/** Client of the Play Store's in-app billing service (v3), for "inapp" items. */
public class IabHelper {
    private static final String TAG = IabHelper.class.getSimpleName();

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_MISSING_TOKEN = -1007;
    public static final int IABHELPER_UNKNOWN_ERROR = -1008;

    private static final int API = 3;
    private static final String INAPP = "inapp";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    private final Context mContext;
    private final String mPackage;
    private final String mSignatureBase64;
    /**
     * Bound to the main looper so that listener calls from the worker threads in
     * queryInventoryAsync and consumeAsync run on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mDebugLog;
    /**
     * True only after a connection whose isBillingSupported answered OK; a failed check or dispose
     * leaves it false.
     */
    private volatile boolean mSetupDone;
    /**
     * Written by the connection callbacks and dispose, and read by worker threads through
     * service(); volatile so those threads see the latest value.
     */
    private volatile IInAppBillingService mService;
    /**
     * Kept only when bindService succeeded, so dispose tries to unbind only a connection that was
     * actually bound.
     */
    private ServiceConnection mServiceConn;
    /**
     * Set together with mPurchaseListener by launchPurchaseFlow and read by handleActivityResult;
     * a null listener means no purchase flow is pending.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context ctx, String base64PublicKey) {
        // The application context is used for binding, so the connection does not keep the
        // caller's activity.
        mContext = ctx.getApplicationContext();
        mPackage = mContext.getPackageName();
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    public boolean isSetupDone() {
        return mSetupDone;
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        // One result object serves both a failed bind and a binder that converts to a null
        // interface.
        IabResult unavailable = new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                "Billing service unavailable on device.");
        ServiceConnection conn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                mService = IInAppBillingService.Stub.asInterface(binder);
                IabResult r = unavailable;
                try {
                    if (mService != null) {
                        // Any code other than 0 leaves setup not done, but that code is still
                        // passed to the listener as the result.
                        int code = mService.isBillingSupported(API, mPackage, INAPP);
                        mSetupDone = code == BILLING_RESPONSE_RESULT_OK;
                        r = new IabResult(code, "Billing v3 support check.");
                    }
                } catch (RemoteException e) {
                    r = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException in setup.");
                }
                logDebug("Setup finished: " + r);
                listener.onIabSetupFinished(r);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }
        };
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        boolean bound = false;
        try {
            // A SecurityException is logged and then handled like a failed bind.
            bound = mContext.bindService(intent, conn, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            Log.w(TAG, "bindService: " + e);
        }
        if (bound) {
            mServiceConn = conn;
        } else {
            // On a failed bind the listener is called synchronously, before startSetup returns; on
            // success it is called later from onServiceConnected.
            listener.onIabSetupFinished(unavailable);
        }
    }

    /**
     * Can be called repeatedly: after the first call mServiceConn is null, so no unbind is tried.
     * All state is reset, so a later startSetup starts over and a pending purchase result is no
     * longer claimed.
     */
    public void dispose() {
        try {
            if (mServiceConn != null) {
                mContext.unbindService(mServiceConn);
            }
        } catch (IllegalArgumentException e) {
            // not bound
        }
        mServiceConn = null;
        mService = null;
        mSetupDone = false;
        mPurchaseListener = null;
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener) {
        IabResult r;
        try {
            // service() throws RemoteException when not connected, so a call made before setup
            // reaches the listener as IABHELPER_REMOTE_EXCEPTION instead of being thrown.
            Bundle b = service().getBuyIntent(API, mPackage, sku, INAPP, "");
            r = new IabResult(responseCode(b), "Unable to buy item");
            if (r.isSuccess()) {
                // The request code and listener are stored before the intent is sent, because the
                // answer arrives later through handleActivityResult. A null BUY_INTENT or a failed
                // send is caught below, which clears the listener again.
                PendingIntent pi = b.getParcelable("BUY_INTENT");
                mRequestCode = requestCode;
                mPurchaseListener = listener;
                act.startIntentSenderForResult(pi.getIntentSender(), requestCode, new Intent(),
                        0, 0, 0);
                return;
            }
        } catch (IntentSender.SendIntentException | RuntimeException e) {
            mPurchaseListener = null;
            r = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent: " + e);
        } catch (RemoteException e) {
            r = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException in getBuyIntent.");
        }
        // Every failure path ends here, calling the listener synchronously with a null purchase.
        listener.onIabPurchaseFinished(r, null);
    }

    /** Returns true if the result belongs to the purchase flow started here. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A result is claimed only when its code matches the last launched flow and a listener is
        // still pending. The listener is cleared at once, so a repeated result with the same code
        // returns false.
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        if (requestCode != mRequestCode || listener == null) {
            return false;
        }
        mPurchaseListener = null;
        // A missing intent or missing extras reads as an empty bundle. Then json and sig are null
        // and responseCode gives OK, and the data == null check below still reports the case.
        Bundle extras = data == null || data.getExtras() == null ? Bundle.EMPTY : data.getExtras();
        int code = responseCode(extras);
        String json = extras.getString("INAPP_PURCHASE_DATA");
        String sig = extras.getString("INAPP_DATA_SIGNATURE");
        Purchase p = null;
        IabResult r;
        // The checks run in this order and the first match wins. For example, RESULT_OK with
        // RESPONSE_CODE 0 and a signature that does not verify ends in
        // IABHELPER_VERIFICATION_FAILED with no Purchase.
        if (data == null) {
            r = new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result");
        } else if (resultCode == Activity.RESULT_CANCELED) {
            r = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
        } else if (resultCode != Activity.RESULT_OK) {
            r = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
        } else if (code != BILLING_RESPONSE_RESULT_OK) {
            r = new IabResult(code, "Problem purchasing item.");
        } else if (json == null || sig == null) {
            r = new IabResult(IABHELPER_UNKNOWN_ERROR, "Null purchase data");
        } else if (!verify(mSignatureBase64, json, sig)) {
            r = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed");
        } else {
            try {
                p = new Purchase(json, sig);
                r = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
            } catch (JSONException e) {
                r = new IabResult(IABHELPER_BAD_RESPONSE, "Bad purchase data");
            }
        }
        logDebug("Purchase finished: " + r);
        listener.onIabPurchaseFinished(r, p);
        return true;
    }

    /**
     * Each call starts a new thread for the service call. The listener runs on the main looper and
     * gets a null Inventory whenever the result is not a success.
     */
    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        new Thread(() -> {
            Inventory inv = new Inventory();
            IabResult r;
            try {
                r = queryPurchases(inv);
            } catch (JSONException | RemoteException e) {
                // A JSON error in any one purchase fails the whole query, and items already added
                // are not passed on.
                r = new IabResult(e instanceof JSONException ? IABHELPER_BAD_RESPONSE
                        : IABHELPER_REMOTE_EXCEPTION, "Inventory query failed: " + e);
            }
            // Copied into effectively final locals so the posted lambda can capture them.
            IabResult res = r;
            Inventory out = res.isSuccess() ? inv : null;
            mHandler.post(() -> listener.onQueryInventoryFinished(res, out));
        }).start();
    }

    /**
     * A purchase with an empty token is answered with IABHELPER_MISSING_TOKEN without calling the
     * service. Otherwise the service's code is passed through, so any nonzero answer becomes a
     * failure result that names the sku.
     */
    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        new Thread(() -> {
            String token = purchase.getToken();
            IabResult r = new IabResult(IABHELPER_MISSING_TOKEN, "Missing token.");
            try {
                if (!TextUtils.isEmpty(token)) {
                    int code = service().consumePurchase(API, mPackage, token);
                    r = new IabResult(code, (code == BILLING_RESPONSE_RESULT_OK ? "Consumed sku "
                            : "Error consuming sku ") + purchase.getSku());
                }
            } catch (RemoteException e) {
                r = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException in consume.");
            }
            IabResult res = r;
            mHandler.post(() -> listener.onConsumeFinished(purchase, res));
        }).start();
    }

    /**
     * Pages through getPurchases by passing back INAPP_CONTINUATION_TOKEN until it is null or
     * empty. A failure code or a missing list on any page returns that failure at once.
     */
    private IabResult queryPurchases(Inventory inv) throws JSONException, RemoteException {
        String token = null;
        do {
            Bundle b = service().getPurchases(API, mPackage, INAPP, token);
            IabResult r = new IabResult(responseCode(b), "Error refreshing inventory");
            if (r.isFailure()) {
                return r;
            }
            ArrayList<String> items = b.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
            ArrayList<String> data = b.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> sigs = b.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // The item list is only checked for presence. Purchases are read from the data list,
            // with the signature at the same index, or null when the signature list is shorter.
            if (items == null || data == null || sigs == null) {
                return new IabResult(IABHELPER_BAD_RESPONSE, "Bad response from getPurchases");
            }
            for (int i = 0; i < data.size(); i++) {
                String sig = i < sigs.size() ? sigs.get(i) : null;
                // Unverified items are logged and skipped without failing the query, so the caller
                // just sees fewer purchases.
                if (verify(mSignatureBase64, data.get(i), sig)) {
                    inv.addPurchase(new Purchase(data.get(i), sig));
                } else {
                    Log.w(TAG, "Signature verification failed, skipped: " + data.get(i));
                }
            }
            token = b.getString("INAPP_CONTINUATION_TOKEN");
        } while (!TextUtils.isEmpty(token));
        return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refreshed.");
    }

    private IInAppBillingService service() throws RemoteException {
        if (mService == null) {
            throw new RemoteException("Billing service not connected");
        }
        return mService;
    }

    /** RESPONSE_CODE (Integer or Long); missing means OK, a null bundle is a bad response. */
    private static int responseCode(Bundle b) {
        // The empty string is not null, so it passes the missing check and then fails the type
        // check. For example, an Integer 6 gives 6, a Long 0 gives 0, and a String "0" gives
        // -1002.
        Object o = b == null ? "" : b.get("RESPONSE_CODE");
        if (o == null) {
            return BILLING_RESPONSE_RESULT_OK;
        }
        boolean ok = o instanceof Integer || o instanceof Long;
        return ok ? ((Number) o).intValue() : IABHELPER_BAD_RESPONSE;
    }

    /** True only if sig is a valid SHA1withRSA signature of data under the given key. */
    private static boolean verify(String base64PublicKey, String data, String sig) {
        try {
            // The public key is decoded and parsed again on every call, from the X.509 encoding
            // that X509EncodedKeySpec expects.
            Signature s = Signature.getInstance("SHA1withRSA");
            s.initVerify(KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey))));
            s.update(data.getBytes("UTF-8"));
            byte[] raw = Base64.decode(sig);
            // An empty decoded signature is refused without verifying. Any exception, such as bad
            // Base64 or a key that cannot be parsed, is logged and reported as false.
            return raw.length > 0 && s.verify(raw);
        } catch (Exception e) {
            Log.w(TAG, "Signature verification error: " + e);
            return false;
        }
    }

    private void logDebug(String msg) {
        if (mDebugLog) {
            Log.d(TAG, msg);
        }
    }
}
