/*
 * Loads the preferences file on first access and writes the whole set back after every change. The
 * file sits under the SYSTEMPATH property, or under the working directory when that is unset.
 * prefs() and the writers synchronize on the class, so the file is loaded once.
 */
package com.eldanex.base.service;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;
import java.util.logging.Level;

/**
 * String preferences of this device, kept in preferences.properties under SYSTEMPATH and read on
 * first use.
 */
public class PreferencesService {
	private static Properties prefs;

	private static File getFile() {
		return new File(EldanexProperties.getProperty(IPreferences.SYSTEMPATH, new File("").getAbsolutePath()), "preferences.properties");
	}

	private static synchronized Properties prefs() {
		if (prefs == null) {
			prefs = new Properties();
			File file = getFile();
			if (file.exists()) {
				try (FileInputStream in = new FileInputStream(file)) {
					prefs.load(in);
				} catch (Exception e) {
					// A file that cannot be read leaves the preferences empty rather than failing
					// the caller.
					LogService.log("Failed to load preferences because " + e.getMessage(), Level.SEVERE);
				}
			}
		}
		return prefs;
	}

	public static String getPref(String key, String defaultValue) {
		return prefs().getProperty(key, defaultValue);
	}

	public static synchronized void setPref(String key, String value) {
		prefs().setProperty(key, value);
		save();
	}

	public static synchronized void save() {
		File file = getFile();
		// Creates the folder first so the first save on a new device can write the file.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			prefs().store(out, null);
		} catch (Exception e) {
			LogService.log("Failed to save preferences because " + e.getMessage(), Level.SEVERE);
		}
	}

	public static boolean getBooleanPref(String key, boolean defaultValue) {
		// Any stored text other than true, in any case, reads as false.
		return Boolean.parseBoolean(getPref(key, Boolean.toString(defaultValue)));
	}

	public static int getIntegerPref(String key, int defaultValue) {
		try {
			// A stored value that is not a number gives the default, as a missing one does.
			return Integer.parseInt(getPref(key, Integer.toString(defaultValue)));
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public static long getLongPref(String key, long defaultValue) {
		try {
			return Long.parseLong(getPref(key, Long.toString(defaultValue)));
		} catch (Exception e) {
			return defaultValue;
		}
	}
}
