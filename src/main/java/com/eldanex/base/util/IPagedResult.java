package com.eldanex.base.util;

import java.util.List;
import java.util.Map;

/**
 * A query's rows, a page at a time.
 */
public interface IPagedResult {
	public List<Map<String, String>> next() throws Exception;

	public List<Map<String, String>> previous() throws Exception;
}
