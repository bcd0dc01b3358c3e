/*
 * Runs billing against PaidStore, a service subclass whose owned items, signatures, query code and
 * consumable tokens each test sets directly. The first two tests go through PlayIabDelegate and
 * check what the game hears. The third builds its own IabHelper with a freshly generated RSA key,
 * so signatures made in the test verify. It then takes setup, purchase, consume and an altered
 * purchase through the helper's listeners.
 */
package com.calvolin.get.line;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.android.vending.billing.InAppBillingService;
import com.calvolin.get.line.billing.Base64;
import com.calvolin.get.line.billing.IabHelper;
import com.calvolin.get.line.billing.IabResult;
import com.calvolin.get.line.billing.Purchase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

/** The purchase check, against a Play Store that answers as for a paid account (tests only). */
public class PaidBillingTest extends AppTestBase {
    /**
     * Holds the three fields Purchase reads. The last test swaps productId gold for gems, which
     * changes the signed bytes.
     */
    private static final String GOLD = "{\"orderId\":\"GPA.1\",\"productId\":\"gold\",\"purchaseToken\":\"token-1\"}";

    /** Test-only: the billing service as for a paid account; it owns and sells what the test sets. */
    static class PaidStore extends InAppBillingService {
        /**
         * Returned as RESPONSE_CODE by getPurchases; a nonzero value makes the inventory query
         * fail.
         */
        int purchasesResponse = 0;
        final ArrayList<String> skus = new ArrayList<>();
        final ArrayList<String> data = new ArrayList<>();
        final ArrayList<String> signatures = new ArrayList<>();
        /**
         * consumePurchase succeeds once per token: it removes the token and answers 0, while a
         * missing or already removed token gets 8.
         */
        final Set<String> tokens = new HashSet<>();

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", purchasesResponse);
            bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
            bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            return bundle;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", 0);
            // The buy intent's action names the sku. The tests deliver the purchase result
            // themselves, through callOnActivityResult or handleActivityResult.
            bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(
                    RuntimeEnvironment.getApplication(),
                    0, new Intent("buy " + sku), PendingIntent.FLAG_IMMUTABLE));
            return bundle;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            return tokens.remove(purchaseToken) ? 0 : 8;
        }
    }

    private final PaidStore mStore = new PaidStore();

    /**
     * AppTestBase registers this store before the activity starts, so the delegate's helper binds
     * to it too.
     */
    @Override
    protected IBinder billingService() {
        return mStore;
    }

    /**
     * Builds the extras handleActivityResult reads. RESPONSE_CODE 0 passes the service-code check,
     * leaving signature verification to decide the result.
     */
    private static Intent purchaseResult(String json, String signature) {
        return new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", json).putExtra("INAPP_DATA_SIGNATURE", signature);
    }

    @Test
    public void itemsThatFailVerificationNeverReachTheGame() throws InterruptedException {
        PlayIabDelegate billing = PlayIabDelegate.getInstance();
        mStore.skus.add("gold");
        mStore.data.add(GOLD);
        // This signature does not verify under the app's key, so queryPurchases skips the item and
        // the inventory reaches the game empty.
        mStore.signatures.add("c2lnbmVk");
        billing.queryInventory();
        idleUntil(() -> heard("onQueryInventoryFinished(") > 0);
        assertEquals(1, heard("onQueryInventoryFinished([], [], [], [])"));

        billing.pay("gold");
        // The flow was launched with the delegate's request code. Feeding the result back through
        // AppActivity.onActivityResult makes the game hear IABHELPER_VERIFICATION_FAILED with
        // empty fields.
        assertEquals(PlayIabDelegate.RC_REQUEST, shadowOf(mActivity).getLastIntentSenderRequest().requestCode);
        shadowOf(mActivity).callOnActivityResult(PlayIabDelegate.RC_REQUEST, Activity.RESULT_OK, purchaseResult(GOLD, "c2lnbmVk"));
        assertEquals(1, heard("onPayFinished(, , , , " + IabHelper.IABHELPER_VERIFICATION_FAILED + ")"));

        // No verified purchase was recorded, so consuming gold makes no native call.
        billing.consume("gold");
        assertEquals(0, heard("onConsumeFinished"));
    }

    @Test
    public void failedInventoryQueryGivesFourNulls() throws InterruptedException {
        // A nonzero code from getPurchases fails the query, the helper passes on a null Inventory,
        // and the game hears four nulls.
        mStore.purchasesResponse = 6;
        PlayIabDelegate.getInstance().queryInventory();
        idleUntil(() -> heard("onQueryInventoryFinished(") > 0);
        assertEquals(1, heard("onQueryInventoryFinished(null, null, null, null)"));
    }

    @Test
    public void signedPurchaseIsAcceptedAndConsumedAndTamperedOneRefused() throws Exception {
        // Signing with SHA1withRSA and encoding with Base64 matches what IabHelper.verify checks,
        // and getEncoded gives the X.509 form its key spec parses.
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(GOLD.getBytes("UTF-8"));
        String signature = Base64.encode(signer.sign());

        // A helper separate from the delegate's, created with the matching public key. Its setup
        // binds to the same PaidStore and answers after idle().
        IabHelper helper = new IabHelper(mActivity, Base64.encode(keys.getPublic().getEncoded()));
        AtomicReference<IabResult> setup = new AtomicReference<>();
        helper.startSetup(setup::set);
        idle();
        assertTrue(setup.get().isSuccess());

        AtomicReference<IabResult> bought = new AtomicReference<>();
        AtomicReference<Purchase> purchase = new AtomicReference<>();
        IabHelper.OnIabPurchaseFinishedListener listener = (result, info) -> {
            bought.set(result);
            purchase.set(info);
        };
        // Request code 7 must match in handleActivityResult, which then returns true and calls the
        // listener synchronously.
        helper.launchPurchaseFlow(mActivity, "gold", 7, listener);
        assertTrue(helper.handleActivityResult(7, Activity.RESULT_OK, purchaseResult(GOLD, signature)));
        assertTrue(bought.get().isSuccess());
        assertEquals("gold", purchase.get().getSku());

        // The store must know the token for consumePurchase to answer 0. The answer comes from a
        // worker thread, so the test waits with idleUntil.
        mStore.tokens.add("token-1");
        AtomicReference<IabResult> consumed = new AtomicReference<>();
        helper.consumeAsync(purchase.get(), (info, result) -> consumed.set(result));
        idleUntil(() -> consumed.get() != null);
        assertTrue(consumed.get().isSuccess());

        helper.launchPurchaseFlow(mActivity, "gold", 7, listener);
        // The signature was made over the GOLD JSON, so the edited JSON fails verification and the
        // listener replaces the earlier values with a failure and a null purchase.
        helper.handleActivityResult(7, Activity.RESULT_OK, purchaseResult(GOLD.replace("gold", "gems"), signature));
        assertEquals(IabHelper.IABHELPER_VERIFICATION_FAILED, bought.get().getResponse());
        assertNull(purchase.get());
        // Unbinds this helper's own connection; the delegate's helper is disposed when stopApp
        // destroys the activity.
        helper.dispose();
    }
}
