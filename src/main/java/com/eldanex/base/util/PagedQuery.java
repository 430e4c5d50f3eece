package com.eldanex.base.util;

import com.eldanex.core.persistence.IPersistenceService;

import java.util.List;
import java.util.Map;

/**
 * The rows of one query, a page of pageSize at a time. next() moves to the following page while
 * there is one and otherwise gives the last page again; previous() stops at the first page.
 */
public class PagedQuery implements IPagedResult {
	private final IPersistenceService db;
	private final String sql;
	private final Object[] params;
	private final long pageSize;
	private long page = -1;

	public PagedQuery(IPersistenceService db, String sql, Object[] params, long pageSize) {
		this.db = db;
		this.sql = sql + " LIMIT ? OFFSET ?";
		this.params = java.util.Arrays.copyOf(params, params.length + 2);
		this.pageSize = pageSize;
	}

	private List<Map<String, String>> fetch(long p) throws Exception {
		params[params.length - 2] = pageSize;
		params[params.length - 1] = p * pageSize;
		return db.query(sql, params);
	}

	public synchronized List<Map<String, String>> next() throws Exception {
		List<Map<String, String>> rows = fetch(page + 1);
		if (rows.isEmpty() && page >= 0)
			return fetch(page);
		page++;
		return rows;
	}

	public synchronized List<Map<String, String>> previous() throws Exception {
		if (page > 0)
			page--;
		return fetch(Math.max(page, 0));
	}
}
