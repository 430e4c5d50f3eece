package com.eldanex.base.service;

import java.io.File;

/**
 * Where received files go (the data dir) and where the device keeps its own files (conf dir).
 */
public class DownloadService {
	public static File getConfDir() { throw new UnsupportedOperationException(); }
	public static File getDataDir() { throw new UnsupportedOperationException(); }
	public static void setDataDirectory(String path) throws Exception { throw new UnsupportedOperationException(); }
}
