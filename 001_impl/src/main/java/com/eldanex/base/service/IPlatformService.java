package com.eldanex.base.service;

import java.io.File;

/**
 * The folders of this device: system (settings, database, logs) and data (received files).
 */
public interface IPlatformService {
	public File getSystemDir();

	public File getDataDir();
}
