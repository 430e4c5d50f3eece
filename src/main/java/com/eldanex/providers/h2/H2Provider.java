/*
 * Opens an H2 file database called name inside dir, creating dir first; H2 adds its own file
 * suffix to that path.
 */
package com.eldanex.providers.h2;

import com.eldanex.base.service.IDatabaseService;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;

/**
 * An H2 file database: dir/name.mv.db.
 */
public class H2Provider implements IDatabaseService {
	public Connection connect(File dir, String name) throws Exception {
		dir.mkdirs();
		return DriverManager.getConnection("jdbc:h2:file:" + new File(dir, name).getAbsolutePath(), "sa", "");
	}
}
