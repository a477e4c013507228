/*
 * Contract for platform queries and actions: device and version details, connectivity checks, page
 * and event tracking, billing support, preference import, and purchase requests that may throw,
 * with a callback setter for in-app results.
 */
package com.lordalin.tinyhope.util;

import com.lordalin.tinyhope.Callback;

public interface IPlatformUtils {
	
	public int getSDKVersion();
	
	public int getVersionCode();
	
	public String getPhoneId();
	
	public String getModel();
	
	public boolean isTablet();
	
	public boolean hasInternetConnection();
	
	public boolean hasWifiConnection();
	
	public void trackPageView(String pPageName);
	
	public void trackEvent(String pCategory, String pAction, String pLabel);
	
	public boolean isBillingSupported();
	
	public void importPrefsFromFree();
	
	public void requestPurchase() throws Exception;
	
	public void restorePurchase() throws Exception;
	
	public void setInAppCallback(Callback<Object> pCallback);

}
