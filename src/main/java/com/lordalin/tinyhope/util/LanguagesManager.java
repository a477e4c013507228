package com.lordalin.tinyhope.util;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.I18NBundle;

/**
 * The game's strings, read from the bundle i18n/strings in the assets for the device's language.
 */
public class LanguagesManager {

	private static LanguagesManager instance;

	private I18NBundle mBundle;

	private LanguagesManager() {
		// createBundle picks the bundle for the default locale.
		mBundle = I18NBundle.createBundle(Gdx.files.internal("i18n/strings"));
	}

	public static LanguagesManager getInstance() {
		if (instance == null) {
			instance = new LanguagesManager();
		}
		return instance;
	}

	public static void dispose() {
		// The next getInstance reloads the bundle.
		instance = null;
	}

	public String getString(String key) {
		// I18NBundle throws for a key missing from the bundle.
		return mBundle.get(key);
	}

	/**
	 * Fills the {0}, {1}... placeholders of the string with the arguments.
	 */
	public String getString(String key, Object... args) {
		return mBundle.format(key, args);
	}
}
