package com.eldanex.base.service;

import java.io.File;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public class LogService {
	private static final Logger logger = Logger.getLogger("eldanex");

	/**
	 * Adds a log file name.log in dir and logs from the given level on.
	 */
	public static synchronized void setLogger(File dir, String name, Level level) {
		try {
			dir.mkdirs();
			FileHandler handler = new FileHandler(new File(dir, name + ".log").getAbsolutePath(), true);
			handler.setFormatter(new SimpleFormatter());
			logger.addHandler(handler);
			logger.setLevel(level);
		} catch (Exception e) {
			logger.log(Level.WARNING, "Failed to set log file because " + e.getMessage());
		}
	}

	public static void log(String message, Level level) {
		logger.log(level, message);
	}

	/**
	 * The messages of the throwable and its causes, joined.
	 */
	public static String getAllMessages(Throwable e) {
		StringBuilder sb = new StringBuilder();
		for (Throwable t = e; t != null; t = t.getCause()) {
			if (sb.length() > 0)
				sb.append(" < ");
			sb.append(t.getMessage());
		}
		return sb.toString();
	}
}
