/*
 * Holds the settings in one static Properties object shared by the whole process. load merges the
 * file into it and save writes all of it back, both synchronized on the class. The file location
 * reads INSTALLDIR from these same settings and falls back to the working directory.
 */
package com.eldanex.base.service;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The program's settings: string properties kept in eldanex.properties in the install dir.
 */
public class EldanexProperties {
	private static final Properties props = new Properties();
	/**
	 * Keys with this prefix are sent, without it, with every login to the cloud.
	 */
	private static final String LOGINEXTRA = "LOGINEXTRA.";

	public static File getFile() {
		return new File(getProperty(IPreferences.INSTALLDIR, new File("").getAbsolutePath()), "eldanex.properties");
	}

	/**
	 * Values in the file replace those already set.
	 */
	public static synchronized void load() {
		// Setting INSTALLDIR before this call changes which file is read.
		File file = getFile();
		// A missing file is not an error: the settings already set stay as they are.
		if (!file.exists())
			return;
		try (FileInputStream in = new FileInputStream(file)) {
			props.load(in);
		} catch (Exception e) {
			LogService.log("Failed to load " + file + " because " + e.getMessage(), java.util.logging.Level.SEVERE);
		}
	}

	public static synchronized void save() {
		File file = getFile();
		// Creates the install dir if needed, so the first save can succeed.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			props.store(out, "Eldanex Personal Sync/Transfer");
		} catch (Exception e) {
			LogService.log("Failed to save " + file + " because " + e.getMessage(), java.util.logging.Level.SEVERE);
		}
	}

	public static String getProperty(String key) {
		return props.getProperty(key);
	}

	public static String getProperty(String key, String defaultValue) {
		return props.getProperty(key, defaultValue);
	}

	public static boolean getBooleanProperty(String key, boolean defaultValue) {
		String value = props.getProperty(key);
		// Trimmed before parsing, so " true " is true; any other text, even "yes", is false.
		return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
	}

	public static void setProperty(String key, String value) {
		props.setProperty(key, value);
	}

	public static boolean hasProperty(String key) {
		return props.containsKey(key);
	}

	public static Map<String, String> propertiesToMap() {
		Map<String, String> map = new HashMap<>();
		for (String key : props.stringPropertyNames())
			map.put(key, props.getProperty(key));
		return map;
	}

	/**
	 * A key LOGINEXTRA.region with value eu yields region=eu in the returned set.
	 */
	public static Properties getLoginExtraProperties() {
		Properties extra = new Properties();
		for (String key : props.stringPropertyNames())
			if (key.startsWith(LOGINEXTRA))
				extra.setProperty(key.substring(LOGINEXTRA.length()), props.getProperty(key));
		return extra;
	}
}
