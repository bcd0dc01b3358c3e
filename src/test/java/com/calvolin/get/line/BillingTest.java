/*
 * Checks PlayIabDelegate against the default billing service from AppTestBase, which owns nothing.
 * Results are read from the native calls the game hears and from the delegate's log lines.
 */
package com.calvolin.get.line;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Billing against the Play Store's stand-in as the start has it: unpaid. */
public class BillingTest extends AppTestBase {
    private final PlayIabDelegate mBilling = PlayIabDelegate.getInstance();

    @Test
    public void inventoryIsEmptyAndPayIsCanceled() throws InterruptedException {
        // Setup already finished during startApp. The inventory answer comes from a worker thread,
        // so the test waits with idleUntil.
        assertTrue(mBilling.isIabsSetupDone());
        mBilling.queryInventory();
        idleUntil(() -> heard("onQueryInventoryFinished(") > 0);
        assertEquals(1, heard("onQueryInventoryFinished([], [], [], [])"));

        // The pay answer is heard without idling, with empty purchase fields and response code 1.
        mBilling.pay("gold");
        assertEquals(1, heard("onPayFinished(, , , , 1)"));
    }

    @Test
    public void consumeOfAnUnknownSkuIsOnlyLogged() {
        mBilling.consume("gold");
        idle();
        assertTrue(logged("PlayIabDelegate", "cannot find purchase infor with current sku"));
        assertEquals(0, heard("onConsumeFinished"));
    }

    @Test
    public void onDestroyDisposesBilling() {
        // Destroying the activity disposes billing, so a later query is only logged.
        mController.pause().stop().destroy();
        assertFalse(mBilling.isIabsSetupDone());
        mBilling.queryInventory();
        assertTrue(logged("PlayIabDelegate", "wired, iab helper is null, skip"));
    }

    @Test
    public void setupWithoutBillingServiceFailsAndTheGameHears() {
        // Rebinds under another component name with a null binder. The count is 2 because startup
        // already produced one setup call.
        mBilling.disposeBilling();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "none"), null);
        mBilling.initBilling();
        idle();
        assertEquals(2, heard("onIabSetupFinished()"));
        assertFalse(mBilling.isIabsSetupDone());
    }
}
