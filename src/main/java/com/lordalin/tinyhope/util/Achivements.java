package com.lordalin.tinyhope.util;

/**
 * The game's achievements with their Google Play ids.
 */
public enum Achivements {
	/**
	 * These strings are sent to the game service, so each must match the id registered there.
	 */
	FOREST_COMPLETED("achievement_forest_completed"),
	LAB_COMPLETED("achievement_lab_completed"),
	ALL_PLANTS_SAVED("achievement_all_plants_saved");

	private String mGooglePlayID;

	Achivements(String googlePlayID) {
		mGooglePlayID = googlePlayID;
	}

	public String getGooglePlayID() {
		return mGooglePlayID;
	}
}
