package com.eldanex.base.service;

import java.io.File;

/**
 * Where received files go (the data dir) and where the device keeps its own files (conf dir).
 */
public class DownloadService {
	public static File getConfDir() {
		File dir = new File(EldanexProperties.getProperty(IPreferences.SYSTEMPATH), "conf");
		dir.mkdirs();
		return dir;
	}

	public static File getDataDir() {
		return new File(EldanexProperties.getProperty(IPreferences.DOWNLOADPATH));
	}

	/**
	 * Makes the folder at path the data dir; what the old one holds stays there.
	 */
	public static void setDataDirectory(String path) throws Exception {
		File to = new File(path.trim()).getAbsoluteFile();
		to.mkdirs();
		EldanexProperties.setProperty(IPreferences.DOWNLOADPATH, to.getAbsolutePath());
		EldanexProperties.save();
	}
}
