/*
 * Reuses the Umeng social library's WeChat callback activity unchanged under this package.
 */
package com.calvolin.get.line.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
