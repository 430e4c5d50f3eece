package com.eldanex.base.util;

import java.util.HashMap;
import java.util.Map;

public class Collections {
	/**
	 * "a=1,b=2" with the separators "," and "=" gives {a=1, b=2}; a part without the key
	 * separator is skipped.
	 */
	public static Map<String, String> paramsToMap(String params, String separator, String keySeparator) {
		Map<String, String> map = new HashMap<>();
		for (String part : params.split(java.util.regex.Pattern.quote(separator))) {
			int i = part.indexOf(keySeparator);
			if (i > 0)
				map.put(part.substring(0, i).trim(), part.substring(i + keySeparator.length()).trim());
		}
		return map;
	}
}
