/*
 * Contract for game services: sign-in, achievements, start and stop hooks, setup, and
 * slot-numbered cloud saves whose data arrives through a callback.
 */
package com.lordalin.tinyhope.util;

import com.lordalin.tinyhope.Callback;

/** Common functions available to any services */
public interface IGameServices {

	public boolean isSignedIn();

	public void signIn();

	public void showAchievements();
	
	public void onStop();
	
	public void onStart();

	public void saveCloudData(int pSlot, String pData);

	public void getCloudData(int pSlot, Callback<String> pCallback);
	
	public void setup();
}
