package com.eldanex.base.service;

import java.io.File;
import java.sql.Connection;

/**
 * A database engine holding its files in a folder.
 */
public interface IDatabaseService {
	public Connection connect(File dir, String name) throws Exception;
}
