package com.eldanex.providers.h2;

import com.eldanex.base.service.IDatabaseService;

import java.io.File;
import java.sql.Connection;

public class H2Provider implements IDatabaseService {
	public Connection connect(File dir, String name) throws Exception { throw new UnsupportedOperationException(); }
}
