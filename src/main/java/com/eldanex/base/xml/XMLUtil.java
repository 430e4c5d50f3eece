/*
 * Builds XML text by string concatenation; only values are escaped, and tag names go in as given.
 */
package com.eldanex.base.xml;

import java.util.Map;

public class XMLUtil {
	public static String xmlTag(String name, String value) {
		return xmlStartTag(name) + escape(value) + xmlEndTag(name);
	}

	public static String xmlStartTag(String name) {
		return "<" + name + ">";
	}

	public static String xmlEndTag(String name) {
		return "</" + name + ">";
	}

	public static String mapToXML(Map<String, String> map) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : map.entrySet())
			if (entry.getValue() != null)
				sb.append(xmlTag(entry.getKey(), entry.getValue()));
		return sb.toString();
	}

	public static String escape(String value) {
		if (value == null)
			return "";
		// & is replaced first so the entities added after it are not escaped again; null yields
		// empty text.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
