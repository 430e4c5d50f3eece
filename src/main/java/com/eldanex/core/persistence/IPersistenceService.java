package com.eldanex.core.persistence;

import java.util.List;
import java.util.Map;

/**
 * The device's database: SQL with values as parameters.
 */
public interface IPersistenceService {
	/**
	 * Rows as maps of upper-case column name to text; null values are left out.
	 */
	public List<Map<String, String>> query(String sql, Object... params) throws Exception;

	public int update(String sql, Object... params) throws Exception;
}
