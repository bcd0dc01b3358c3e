package org.cocos2dx.cpp;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Looper;
import android.widget.FrameLayout;

import com.android.vending.billing.InAppBillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: launches the game's activity as Android would, on a device whose Play Store serves
 * the billing stand-in, and prints what the frame holds. The game's callbacks show through the
 * native stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class GetLineStart {
    @Test
    public void start() {
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", InAppBillingService.class.getName()),
                new InAppBillingService());

        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        FrameLayout frame = activity.getFrameLayout();
        System.out.println("AppActivity started; its content is the engine frame: "
                + (activity.findViewById(android.R.id.content) == frame.getParent())
                + ", holding " + frame.getChildCount() + " views");
        System.out.println("Next screen: " + shadowOf(activity).getNextStartedActivity());
    }
}
