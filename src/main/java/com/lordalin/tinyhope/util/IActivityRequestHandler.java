package com.lordalin.tinyhope.util;

/** Interface used for communicating with the Activity, isn't specific to Android and can be used for other platforms as well. */
public interface IActivityRequestHandler {
	
	/**
	 * Shared code reaches the platform only through this interface, so every new method must be
	 * implemented on each platform.
	 */
	public void showSavedGamesUI();
	
	public void saveGame();
	
	public void loadInterAd();
	
	public void loadRewardedAd();

	public boolean showInterAd();

	public boolean showRewardedAd();

	public boolean isSignedIn();

	public void googleSignIn();

	public void googleSignOut();
	
	public void showAds(boolean show);

	public boolean purchase();
	
	public void log(String message);
}
