/*
 * Connects a plugin framework's QQ login, share and user-info calls to the Umeng QZone SSO
 * handler. authorize and postStatus first run checkAvailability, which reports the first problem
 * to the callback as a KTPluginError. They then launch KTPluginUmengQQActivity with an "action"
 * extra and store the callback in the static sSSOCallback, and requestUserInfo does the same.
 * Share images are scaled to a 128 by 128 bound, turned into JPEG and recompressed to fit 32 KB.
 * onCreate runs the integration check once and keeps the result for integrationError, while name,
 * category, priority and version come from app resources.
 */
package com.lanvotec.plugin.sns.qq;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanvotec.plugin.KTPluginError;
import com.lanvotec.plugin.KTPluginExecutor;
import com.lanvotec.plugin.KTPluginExecutor.Callback;
import com.lanvotec.plugin.sns.KTPluginSnsBase;
import com.lanvotec.plugin.sns.KTSNSAccount;
import com.lanvotec.plugin.sns.KTSNSUtils;
import com.lanvotec.plugin.sns.qq.a.a;
import com.lanvotec.util.KTLog;
import com.lanvotec.util.SysUtils;
import com.lanvotec.util.bitmap.BitmapUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.utils.DeviceConfig;
import com.umeng.socialize.utils.OauthHelper;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class KTPluginUmengQQ extends KTPluginSnsBase {
	public static final String DESCRIPTOR = "com.umeng.share";

	/**
	 * Meta-data keys that checkIntegration requires to be present and non-empty.
	 */
	private static final String[] requiredMetaData = new String[] { "QQ_APPID" };
	/**
	 * Each of these that is still missing is appended to the failure reason of the permission
	 * error.
	 */
	private static final String[] requiredPermissions = new String[] {
			"android.permission.ACCESS_NETWORK_STATE",
			"android.permission.ACCESS_WIFI_STATE",
			"android.permission.READ_PHONE_STATE",
			"android.permission.WRITE_EXTERNAL_STORAGE",
			"android.permission.INTERNET",
			"android.permission.ACCESS_FINE_LOCATION",
			"android.permission.ACCESS_COARSE_LOCATION" };

	/**
	 * Activities that must be declared in the manifest. Each one that is missing is listed by
	 * class name in an 11002 error.
	 */
	private static final String[] requiredActivities = new String[] {
		"com.lanvotec.plugin.sns.qq.KTPluginUmengQQActivity",
		"com.tencent.tauth.AuthActivity",
	};

	/**
	 * One static slot shared by every action. Each start method overwrites it, so only the
	 * callback of the most recent auth, share or user-info request is held.
	 */
	public static Callback sSSOCallback = null;

	/**
	 * Filled in onCreate. Until then it is null, and integrationError returns null.
	 */
	private ArrayList<KTPluginError> integrationErrors;
	/**
	 * Built lazily on the first call to property.
	 */
	private HashMap<String, Object> propertyCache;

	@Override
	public void onCreate(Context context) {
		a.a(context);
		// Without a callback, checkIntegration does not stop at the first problem. The list
		// therefore holds one error for each failing group (meta-data, activities, permissions),
		// up to three.
		integrationErrors = checkIntegration(context, null /*callback*/);
	}

	@Override
	public boolean authorize(Context context, HashMap param,
			Callback cb) {
		if (!checkAvailability(context, null, cb)){
			return false;
		}
		// Reached only when every check passed. A false return means any given callback has
		// already been sent a failure.
		startAuthActivity(context, cb);
		return true;
	}

	private void startAuthActivity(Context context, Callback cb) {
		Intent intent = new Intent();
		intent.putExtra("action", "action.auth");
		intent.setClass(context, KTPluginUmengQQActivity.class);
		sSSOCallback = cb;
		context.startActivity(intent);
	}

	@Override
	public boolean postStatus(Context context,
			HashMap param, Callback cb) {
		if (!checkAvailability(context, null, cb)){
			return false;
		}
		KTLog.d("KTPluginUmengQQ",
				"KTPluginShareSdk.postStatus");
		startShareActivity(context, param, cb);
		return true;
	}

	private void startShareActivity(Context context,
			HashMap param, Callback cb) {
		Intent intent = new Intent();
		intent.putExtra("action", "action.share");
		Bundle bundle = new Bundle();
		// These casts throw ClassCastException if title, content or url are present but are not
		// Strings. Absent keys put null into the bundle.
		bundle.putString("title", (String) param.get("title"));
		bundle.putString("content", (String) param.get("content"));
		bundle.putString("url", (String) param.get("url"));
		Object image = param.get("image");
		if (image != null) {
			// The image is built synchronously before the activity starts. buildShareImage may
			// already have sent an 11003 failure to cb, and the activity is still started
			// afterwards.
			bundle.putByteArray("image", buildShareImage(context, image, cb));
		}
		intent.putExtras(bundle);
		intent.setClass(context, KTPluginUmengQQActivity.class);
		sSSOCallback = cb;
		context.startActivity(intent);
	}
	
	//大小必须<32K
	private static final byte[] buildShareImage(Context context,
			Object image, Callback cb){
		// A String is taken as a file path, and an empty one is skipped. A byte array is passed to
		// optimizeBitmap with a 128 by 128 bound. Any other type leaves result null before the
		// JPEG conversion.
		Bitmap result = null;
		byte[] ret = null;
		if (image instanceof String){
			String imgPath = (String) image;
			if (!TextUtils.isEmpty(imgPath)){
				result = BitmapUtil.optimizeBitmap(imgPath, 128, 128);
			}else {
				KTLog.d("KTPluginUmengQQ", "image null");
			}
		}else if (image instanceof Bitmap){
			result = (Bitmap) image;
			BitmapUtil.optimizeBitmap(result, 128, 128);
		}else if (image instanceof byte[]){
			result = BitmapUtil.optimizeBitmap((byte[])image, 128, 128);
		}
		ret = BitmapUtil.bitmapToJpeg(result);
		// 32*1024 bytes is the limit. A JPEG already under it comes back unchanged.
		ret = compressImage(ret, 32*1024);
		// Logs the size in whole kilobytes, so anything under 1024 bytes shows as 0.
		KTLog.e("KTPluginUmengQQ", "QQ Share(Size): " + (null == ret ? 0 : ret.length/1024));
		// compressImage returns an empty array when all ten quality steps stay too large. A null
		// ret is returned without any failure being sent.
		if (ret != null && ret.length <= 0 && cb != null){
			KTPluginExecutor.dispatchExecutionFailure(cb, new KTPluginError(
					11003, "", "", "", context));
		}
		return ret;
	}
	
	/**
	 * Recompresses the JPEG at falling quality until it is strictly smaller than maxSize. Content
	 * that is null or already under maxSize is returned without decoding.
	 */
	private static final byte[] compressImage(byte[] content, int maxSize){
		KTLog.d("KTPluginUmengQQ", "cur Size = " + (null == content ? 0 : content.length/1024) + " KB");
		if (null == content || content.length < maxSize){
			return content;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		Bitmap image = BitmapFactory.decodeByteArray(content, 0, content.length);
		int quality;
		boolean completed = false;
		int attempt = 1;
		while (!completed && attempt <= 10){
			// Quality is 100 times 0.8 to the power of the attempt, truncated. Attempt 1 gives 80,
			// 2 gives 64, 3 gives 51 and 4 gives 40, down to 10 at attempt 10.
			quality = (int) (100.0 * Math.pow(0.8, attempt));
			KTLog.d("KTPluginUmengQQ", "quality = " + quality);
			image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
			KTLog.d("KTPluginUmengQQ", "QQ Thumb Size = " + baos.toByteArray().length/1024 + " KB");
			// A result at or over maxSize is dropped, and the next, lower quality is tried from an
			// empty buffer.
			if (null == baos || baos.size() >= maxSize){
				baos.reset();
				attempt++;
			}else {
				completed = true;
			}
		}
		if (null != baos){
			// If all ten attempts were too large, the buffer was reset after the last one, so an
			// empty array replaces content.
			content = baos.toByteArray();
		}
		// The bitmap decoded above is local to this method, so it is recycled once its bytes have
		// been taken.
		if (!image.isRecycled()){
			image.recycle();
		}
		return content;
	}

    @Override
	public void requestUserInfo(Context context,
			HashMap param, Callback cb) {
		KTLog.d("KTPluginUmengQQ",
				"requestUserInfo");
		// Unlike authorize and postStatus, this runs no availability check before the activity is
		// launched.
		startUserInfoActivity(context, cb);
	}

	private void startUserInfoActivity(Context context, Callback cb) {
		Intent intent = new Intent();
		intent.putExtra("action", "action.getinfo");
		intent.setClass(context, KTPluginUmengQQActivity.class);
		sSSOCallback = cb;
		context.startActivity(intent);
	}

	@Override
	public void clearAuthorization(Context context,
			HashMap param, Callback cb) {

		// Removes the account saved under this plugin's name and the Umeng OAuth data for QZONE.
		// Success is reported to any given callback, and there is no failure path.
		KTSNSUtils.clearAuthorization(context, getName(context));
		OauthHelper.remove(context, SHARE_MEDIA.QZONE);
		
		if (null != cb){
			KTPluginExecutor.dispatchExecutionSuccess(cb, null);
		}
	}

	@Override
	public KTSNSAccount account(Context context,
			HashMap param, Callback cb) {
		// Reads the account saved under the plugin name. param and cb are not used.
		return KTSNSUtils.loadAccount(context, getName(context));
	}

	@Override
	public String localizedName(Context context,
			HashMap param, Callback cb) {
		return context.getString(a.h.J);
	}

	@Override
	public Drawable localizedIcon(Context context,
			HashMap param, Callback cb) {
		if (context == null){
			return null;
		}

		// A null param always gives the icon. Otherwise the icon is returned only when target is
		// empty or equals the plugin name and size is "medium" in any letter case. For example,
		// size "Medium" with no target gives the icon, and size "small" gives null.
		if (param == null){
			return context.getResources().getDrawable(a.d.d);
		} else {
			String size = (String) param.get("size");
			String target = (String) param.get("target");
			boolean isTargetMatched = TextUtils.isEmpty(target)
					|| target.equals(getName(context));

			if (isTargetMatched) {
				if ("medium".equalsIgnoreCase(size)) {
					return context.getResources().getDrawable(a.d.d);
				}
			}
			return null;
		}
	}

	@Override
	public String region(Context context,
						 HashMap param, Callback cb) {
		return context.getString(a.h.N);
	}

	@Override
	public String[] shareableTargets(Context context,
			HashMap param, Callback cb) {
		// A null context gives null instead of throwing.
		return context != null ? context.getResources().getStringArray(a.a_2.a) : null;
	}

	/**
	 * getName delegates to this, so both return the same resource string.
	 */
	static String pluginName(Context context) {
		return context.getString(a.h.M);
	}

	@Override
	public String getName(Context context) {
		return pluginName(context);
	}

	@Override
	public String getCategory(Context context) {
		return context.getString(a.h.L);
	}

	@Override
	public int getPriority(Context context) {
		return context.getResources().getInteger(a.f.c);
	}

	@Override
	public String getVersion(Context context) {
		return context.getString(a.h.Q);
	}

	@Override
	public Object property(Context context, String key) {
		// The cache is filled from the context of the first call, and later calls reuse those
		// strings. Unknown keys return null.
		if (propertyCache == null) {
			propertyCache = new HashMap<String, Object>();
			propertyCache.put("region", "China");
			propertyCache.put("image.type", context.getString(a.h.O));
			propertyCache.put("image.path.type", context.getString(a.h.P));
		}
		return propertyCache.get(key);
	}

	@Override
	public ArrayList<KTPluginError> integrationError(
			Context context, HashMap<String, Object> opts) {
		return integrationErrors;
	}

	@Override
	public String localizedName(Context context) {
		// Passes a null param and callback, which the three-argument form does not read.
		return localizedName(context, null, null);
	}

	@Override
	public boolean checkAvailability(Context context, HashMap param, Callback cb) {
		// Failures are sent only when a callback is given. With cb null, the package, network and
		// SSO client checks are skipped, and only the integration check decides the result.
		if (context == null){
			return false;
		}

		if(!DeviceConfig.isAppInstalled("com.tencent.mobileqq", context) && cb != null){
			String description = context.getString(a.h.x);
			String failureReason = context.getString(a.h.I);
			String recoverySuggestion = context.getString(a.h.C);
			KTPluginError ktError = new KTPluginError(
					11001, description,
					failureReason, recoverySuggestion,
					context);
			KTPluginExecutor.dispatchExecutionFailure(cb, ktError);
			return false;

		}
		// With a callback, this sends the first integration error found and stops there.
		if (!checkIntegration(context, cb).isEmpty()){
			return false;
		}
				
		if (!SysUtils.isNetworkAvailable(context) && cb != null){
			String description = context.getString(a.h.H);
			String failureReason = context.getString(a.h.F);
			String recoverySuggestion = context.getString(a.h.G);
			KTPluginError ktError = new KTPluginError(
					11009, description,
					failureReason, recoverySuggestion,
					context);
			KTPluginExecutor.dispatchExecutionFailure(cb, ktError);
			return false;
		}

		String appid = SysUtils.getMetaData(context, "QQ_APPID");
		String appkey = SysUtils.getMetaData(context, "QQ_APPKEY");
	
		// The context is cast to Activity, so a context that is not an activity throws
		// ClassCastException here. The SSO handler then checks again whether the QQ client is
		// installed.
		QZoneSsoHandler sso = new QZoneSsoHandler((Activity) context, appid, appkey);
		if(!sso.isClientInstalled() && cb != null){
			String description = context.getString(a.h.x);
			String failureReason = context.getString(a.h.I);
			String recoverySuggestion = context.getString(a.h.C);
			KTPluginError ktError = new KTPluginError(
					11001, description,
					failureReason, recoverySuggestion,
					context);
			KTPluginExecutor.dispatchExecutionFailure(cb, ktError);
			return false;
		}
		
		// The integration check runs once more, and its result is the return value.
		return checkIntegration(context, cb).isEmpty();
	}

	/**
	 * Checks three groups in order: required meta-data, declared activities and granted
	 * permissions. Each failing group becomes one 11002 error whose failure reason ends with the
	 * missing names, one per line. With a callback, the first error is sent and returned alone.
	 * Without one, every group is checked.
	 */
	private ArrayList<KTPluginError> checkIntegration(Context context, Callback cb){
		ArrayList<KTPluginError> errors = new ArrayList<KTPluginError>();
		
		String nothingMetaDatas = "";
		for (String metaData : requiredMetaData) {
			String value = SysUtils.getMetaData(context, metaData);
			// A null value and an empty string both count as missing.
			if (TextUtils.isEmpty(value)) {
				nothingMetaDatas += (metaData + "\n");
			}
		}
		if (!TextUtils.isEmpty(nothingMetaDatas)) {
			String description = context.getString(a.h.z);
			String failureReason = context.getString(a.h.B);
			String recoverySuggestion = context.getString(a.h.S);
			KTPluginError ktError = new KTPluginError(
					11002, description,
					failureReason + nothingMetaDatas, recoverySuggestion,
					context);
			errors.add(ktError);
			if(cb != null){
				KTPluginExecutor.dispatchExecutionFailure(cb, ktError);
				return errors;
			}
		}

		String missActivitys = "";
		for (String activity : requiredActivities) {
		    if (!SysUtils.checkActivity(context, activity)){
                missActivitys += (activity + "\n");
            }
        }
		if(!TextUtils.isEmpty(missActivitys)){
			String description = context.getString(a.h.y);
			String failureReason = context.getString(a.h.A);
			String recoverySuggestion = context.getString(a.h.R);
			KTPluginError ktError = new KTPluginError(
					11002,
					description, failureReason + missActivitys,
					recoverySuggestion, context);
			errors.add(ktError);
			if(cb != null){
				KTPluginExecutor.dispatchExecutionFailure(cb, ktError);
				return errors;
			}
		}
		
		List<String> notSetPermissions = SysUtils.checkPerssion(context,
				requiredPermissions);
		// A null list from checkPerssion is treated as no missing permissions.
		if (notSetPermissions!=null && !notSetPermissions.isEmpty()) {
			String description = context.getString(a.h.D);
			String failureReason = context.getString(a.h.E);
			String recoverySuggestion = context.getString(a.h.T);

			for (String permission : notSetPermissions) {
				failureReason += (permission + "\n");
			}
			KTPluginError ktError = new KTPluginError(
					11002,
					description, failureReason, recoverySuggestion, context);
			errors.add(ktError);
			if(cb != null){
				KTPluginExecutor.dispatchExecutionFailure(cb, ktError);
				return errors;
			}
		}
		
		return errors;
	}
}
