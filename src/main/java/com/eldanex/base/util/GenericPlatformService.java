/*
 * An IPlatformService whose constructor takes system and data directories but keeps neither of
 * them.
 */
package com.eldanex.base.util;

import com.eldanex.base.service.IPlatformService;

import java.io.File;

public class GenericPlatformService implements IPlatformService {
	public GenericPlatformService(File systemDir, File dataDir) {
	}
}
