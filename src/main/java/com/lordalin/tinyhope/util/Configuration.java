package com.lordalin.tinyhope.util;

import com.lordalin.tinyhope.enums.Provider;

/**
 * Settings of this build: the free Google Play version.
 */
public class Configuration {

	/**
	 * Public and not final, so code can change these at run time.
	 */
	public static Provider provider = Provider.GOOGLE_PLAY;

	public static boolean fullVersion = false;

	public static boolean instant = false;

	public static boolean testMode = false;

	public static boolean ADS_ON = true;
}
