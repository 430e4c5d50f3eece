package com.eldanex.base.service;

import java.io.File;
import java.nio.file.Files;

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
	 * Moves what the data dir holds into the folder at path and makes it the data dir.
	 */
	public static void setDataDirectory(String path) throws Exception {
		if (path == null || path.isBlank())
			throw new Exception("no folder is given");
		File from = getDataDir().getAbsoluteFile();
		File to = new File(path.trim()).getAbsoluteFile();
		if (!to.equals(from)) {
			if (to.toPath().startsWith(from.toPath()))
				throw new Exception(to + " is inside the data folder");
			to.mkdirs();
			File[] files = from.listFiles();
			if (files != null)
				for (File file : files)
					Files.move(file.toPath(), new File(to, file.getName()).toPath());
			from.delete();
		}
		EldanexProperties.setProperty(IPreferences.DOWNLOADPATH, to.getAbsolutePath());
		EldanexProperties.save();
	}
}
