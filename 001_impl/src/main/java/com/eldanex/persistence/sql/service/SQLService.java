package com.eldanex.persistence.sql.service;

import com.eldanex.base.service.IDatabaseService;
import com.eldanex.core.persistence.IPersistenceService;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

public class SQLService implements IPersistenceService {
	public SQLService(IDatabaseService databaseService) {
	}

	public Connection getConnection() throws Exception { throw new UnsupportedOperationException(); }
	public List<Map<String, String>> query(String sql, Object... params) throws Exception { throw new UnsupportedOperationException(); }
	public int update(String sql, Object... params) throws Exception { throw new UnsupportedOperationException(); }
}
