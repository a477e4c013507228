/*
 * Answers the game's platform queries from the Android activity it is built with: SDK and package
 * version, the device's secure id and model, screen size class and network state. Page and event
 * tracking only write to the debug log. Purchase calls go to the billing helper in inAppHelper,
 * which must be set before requestPurchase or setInAppCallback runs; isBillingSupported is true
 * only once it is.
 */
package com.lordalin.tinyhope.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.lordalin.tinyhope.Callback;
import com.lordalin.tinyhope.billing.AndroidBillingHelper;

/**
 * Platform utilities of the Android build, read from the device. Purchases go through the billing
 * helper that MainActivity hands over in inAppHelper.
 */
public class AndroidPlatformUtils implements IPlatformUtils {

	private static final String TAG = "TinyHope";

	private Activity mActivity;

	public AndroidBillingHelper inAppHelper;

	public AndroidPlatformUtils(Activity activity) {
		mActivity = activity;
	}

	@Override
	public int getSDKVersion() {
		return Build.VERSION.SDK_INT;
	}

	@Override
	public int getVersionCode() {
		try {
			return mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// An unknown package name gives 0 rather than an exception, so callers always get a
			// number.
			return 0;
		}
	}

	@Override
	public String getPhoneId() {
		return Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	@Override
	public String getModel() {
		return Build.MODEL;
	}

	@Override
	public boolean isTablet() {
		// The mask keeps only the size bits of screenLayout; only the extra-large class counts as
		// a tablet, so the large class just below it does not.
		int size = mActivity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
	}

	@Override
	public boolean hasInternetConnection() {
		NetworkInfo info = getNetworkInfo();
		// No active network gives null here, which counts as offline.
		return info != null && info.isConnected();
	}

	@Override
	public boolean hasWifiConnection() {
		NetworkInfo info = getNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	private NetworkInfo getNetworkInfo() {
		ConnectivityManager cm = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active; both callers check for
		// that.
		return cm.getActiveNetworkInfo();
	}

	@Override
	public void trackPageView(String pPageName) {
		Log.d(TAG, "page view: " + pPageName);
	}

	@Override
	public void trackEvent(String pCategory, String pAction, String pLabel) {
		Log.d(TAG, "event: " + pCategory + " / " + pAction + " / " + pLabel);
	}

	@Override
	public boolean isBillingSupported() {
		return inAppHelper != null;
	}

	/**
	 * Nothing to import: this is the free build.
	 */
	@Override
	public void importPrefsFromFree() {
	}

	@Override
	public void requestPurchase() throws Exception {
		// With no helper set this throws a NullPointerException, so callers can check
		// isBillingSupported first.
		inAppHelper.doInApp();
	}

	/**
	 * The billing helper restores a purchase by itself: its inventory query at setup stores an
	 * owned purchase.
	 */
	@Override
	public void restorePurchase() throws Exception {
	}

	@Override
	public void setInAppCallback(Callback<Object> pCallback) {
		// Replaces any callback set before, and needs a helper just as requestPurchase does.
		inAppHelper.inAppCallback = pCallback;
	}
}
