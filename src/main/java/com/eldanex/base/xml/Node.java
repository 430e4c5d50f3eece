package com.eldanex.base.xml;

import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * An element of an XMLObject.
 */
public class Node {
	final Element element;

	Node(Element element) {
		this.element = element;
	}

	/**
	 * Name and text of each child element.
	 */
	public Map<String, String> getProperties() {
		Map<String, String> map = new LinkedHashMap<>();
		for (org.w3c.dom.Node n = element.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element)
				map.put(n.getNodeName(), n.getTextContent());
		return map;
	}

	public String getText() {
		return element.getTextContent();
	}
}
