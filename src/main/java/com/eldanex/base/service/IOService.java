/*
 * Formats byte counts for display.
 */
package com.eldanex.base.service;

public class IOService {
	/**
	 * 512 gives "512 B", 1536 gives "1.5 KB".
	 */
	public static String bytesToFriendlyString(long bytes) {
		if (bytes < 1024)
			return bytes + " B";
		String[] units = { "KB", "MB", "GB", "TB" };
		double value = bytes;
		int i = -1;
		// Stops at TB: 2^50 bytes gives "1024.0 TB".
		while (value >= 1024 && i < units.length - 1) {
			value /= 1024;
			i++;
		}
		return String.format("%.1f %s", value, units[i]);
	}
}
