package com.lordalin.tinyhope.util;

/**
 * Name of the preferences file and the keys the game stores in it. Level and plant keys take
 * their number as a suffix.
 */
public class Constants {

	public static final String PREFS_NAME = "tinyhope_prefs";

	public static final String PREF_COUNTER_PLAYED = "counter_played";
	public static final String PREF_COUNTER_RATE_MODAL_APPEARANCES = "counter_rate_modal_appearances";
	public static final String PREF_STORE_RATED = "store_rated";

	public static final String PREF_LAST_LEVEL_MADE = "last_level_made";
	/**
	 * Level 3 is stored as "level_made_3".
	 */
	public static final String PREF_LEVEL_MADE = "level_made_";

	/**
	 * A won level stores "save_" plus the carried plant's element key, and plant keys are
	 * "plant_t1" to "plant_t10", so this prefix plus the plant number names the same entry.
	 */
	public static final String PREF_PLANT_NAME = "save_plant_t";
}
