// Stand-in for Umeng's WeChat callback activity (com.umeng.socialize.weixin.view), which no
// reachable registry serves: as WeChat's result handler it has nothing to hand on here, so it
// finishes as soon as it is created.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class WXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("WXCallbackActivity", "WeChat result: " + getIntent());
        finish();
    }
}
