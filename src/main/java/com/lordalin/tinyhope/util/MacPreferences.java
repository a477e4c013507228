/*
 * Implements libGDX Preferences over java.util.Properties, so every value is kept as its string
 * form and parsed again on each read. The constructor loads the file if it exists and turns a read
 * error into a GdxRuntimeException. Puts, remove and clear change only memory until flush writes
 * the whole set back, creating the folder first.
 */
package com.lordalin.tinyhope.util;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Desktop preferences, kept as a properties file of the given name in the user's preferences
 * folder (Library/Preferences under the home folder). Values are read at construction and
 * written on flush.
 */
public class MacPreferences implements Preferences {

	private final File mFile;
	private final Properties mProperties = new Properties();

	public MacPreferences(String name) {
		// The folder is user.home plus Library/Preferences, and the name is used as given, with no
		// extension added.
		mFile = new File(new File(System.getProperty("user.home"), "Library/Preferences"), name);
		if (mFile.exists()) {
			try (InputStream in = new FileInputStream(mFile)) {
				mProperties.load(in);
			} catch (IOException e) {
				throw new GdxRuntimeException("Couldn't read preferences " + mFile, e);
			}
		}
	}

	@Override
	public Preferences putBoolean(String key, boolean val) {
		// Every typed put stores String.valueOf, so a typed get must parse that text: a stored
		// true reads back from the text "true".
		return putString(key, String.valueOf(val));
	}

	@Override
	public Preferences putInteger(String key, int val) {
		return putString(key, String.valueOf(val));
	}

	@Override
	public Preferences putLong(String key, long val) {
		return putString(key, String.valueOf(val));
	}

	@Override
	public Preferences putFloat(String key, float val) {
		return putString(key, String.valueOf(val));
	}

	@Override
	public Preferences putString(String key, String val) {
		mProperties.setProperty(key, val);
		return this;
	}

	@Override
	public Preferences put(Map<String, ?> vals) {
		for (Map.Entry<String, ?> entry : vals.entrySet()) {
			// Values of any type become their String.valueOf text, so a null value is stored as
			// the text "null".
			putString(entry.getKey(), String.valueOf(entry.getValue()));
		}
		return this;
	}

	@Override
	public boolean getBoolean(String key) {
		// Missing keys give false, 0 or an empty string through the two-argument getters.
		return getBoolean(key, false);
	}

	@Override
	public int getInteger(String key) {
		return getInteger(key, 0);
	}

	@Override
	public long getLong(String key) {
		return getLong(key, 0);
	}

	@Override
	public float getFloat(String key) {
		return getFloat(key, 0);
	}

	@Override
	public String getString(String key) {
		return getString(key, "");
	}

	@Override
	public boolean getBoolean(String key, boolean defValue) {
		String val = mProperties.getProperty(key);
		// Boolean.parseBoolean never throws: any text but "true", in any letter case, reads as
		// false.
		return val == null ? defValue : Boolean.parseBoolean(val);
	}

	@Override
	public int getInteger(String key, int defValue) {
		String val = mProperties.getProperty(key);
		// Text that is not a whole number, such as "1.5" from putFloat, throws
		// NumberFormatException instead of falling back to the default.
		return val == null ? defValue : Integer.parseInt(val);
	}

	@Override
	public long getLong(String key, long defValue) {
		String val = mProperties.getProperty(key);
		return val == null ? defValue : Long.parseLong(val);
	}

	@Override
	public float getFloat(String key, float defValue) {
		String val = mProperties.getProperty(key);
		return val == null ? defValue : Float.parseFloat(val);
	}

	@Override
	public String getString(String key, String defValue) {
		return mProperties.getProperty(key, defValue);
	}

	@Override
	public Map<String, ?> get() {
		// Every value comes back as a String, whatever put stored it, so callers of this map must
		// parse typed values themselves.
		Map<String, Object> map = new HashMap<String, Object>();
		for (String key : mProperties.stringPropertyNames()) {
			map.put(key, mProperties.getProperty(key));
		}
		return map;
	}

	@Override
	public boolean contains(String key) {
		return mProperties.containsKey(key);
	}

	@Override
	public void clear() {
		mProperties.clear();
	}

	@Override
	public void remove(String key) {
		mProperties.remove(key);
	}

	@Override
	public void flush() {
		// mkdirs creates Library/Preferences when it is missing; its result is not checked, so a
		// folder that cannot be made shows up as the write error below.
		mFile.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(mFile)) {
			// Each flush rewrites the whole file: a header comment line, then the escaped
			// key=value pairs.
			mProperties.store(out, null);
		} catch (IOException e) {
			throw new GdxRuntimeException("Couldn't write preferences " + mFile, e);
		}
	}
}
