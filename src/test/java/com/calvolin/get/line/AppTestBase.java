/*
 * Base for the Robolectric tests. Each test gets a fresh AppActivity built through setup(), and
 * its billing bind resolves to the binder from billingService(). Standard output is captured into
 * mHeard so heard() can count GetLineHelper calls by name, logged() reads ShadowLog, and idle()
 * and idleUntil() run work posted to the main looper.
 */
package com.calvolin.get.line;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.IBinder;
import android.os.Looper;

import com.android.vending.billing.InAppBillingService;

import org.cocos2dx.cpp.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.function.BooleanSupplier;
import java.util.regex.Pattern;

/**
 * Starts AppActivity as the start does, on a device whose Play Store serves billingService(),
 * and keeps what the game hears: the native stand-in prints each GetLineHelper call.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Kept so stopApp can restore standard output after each test.
     */
    private final PrintStream mOut = System.out;
    private final ByteArrayOutputStream mHeard = new ByteArrayOutputStream();
    protected ActivityController<AppActivity> mController;
    protected AppActivity mActivity;

    /**
     * Subclasses return their own binder; returning null skips registering any billing service.
     */
    protected IBinder billingService() {
        return new InAppBillingService();
    }

    @Before
    public void startApp() {
        // Output is redirected before the activity is built, so calls made during onCreate are
        // counted too. Autoflush makes each println reach mHeard at once.
        System.setOut(new PrintStream(mHeard, true));
        IBinder billing = billingService();
        // The service must be registered before setup(), because onCreate already starts the
        // billing bind.
        if (billing != null) {
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                    new ComponentName("com.android.vending", InAppBillingService.class.getName()), billing);
        }
        mController = Robolectric.buildActivity(AppActivity.class).setup();
        mActivity = mController.get();
        idle();
    }

    @After
    public void stopApp() {
        // A test that already destroyed the activity is not taken through the lifecycle again.
        if (!mActivity.isDestroyed()) {
            mController.pause().stop().destroy();
            idle();
        }
        System.setOut(mOut);
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done holds, for answers that come from worker threads. */
    protected void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Waits at most 500 rounds of 10 ms, about 5 seconds. When time runs out it returns
        // without failing, and the test's next assertion reports the failure.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
    }

    /** The number of times the game heard this call, e.g. "onIabSetupFinished()". */
    protected int heard(String call) {
        // Splitting with limit -1 keeps trailing empty pieces, so n matches give n + 1 pieces. For
        // example, text holding GetLineHelper.onIabSetupFinished() twice splits into 3 pieces, a
        // count of 2. Pattern.quote makes parentheses and brackets literal, and a prefix counts
        // every call that starts with it.
        return mHeard.toString().split("GetLineHelper\\." + Pattern.quote(call), -1).length - 1;
    }

    protected boolean logged(String tag, String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }
}
