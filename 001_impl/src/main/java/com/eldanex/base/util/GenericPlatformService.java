package com.eldanex.base.util;

import com.eldanex.base.service.IPlatformService;

import java.io.File;

public class GenericPlatformService implements IPlatformService {
	private final File systemDir;
	private final File dataDir;

	public GenericPlatformService(File systemDir, File dataDir) {
		this.systemDir = systemDir;
		this.dataDir = dataDir;
	}

	@Override
	public File getSystemDir() {
		return systemDir;
	}

	@Override
	public File getDataDir() {
		return dataDir;
	}
}
