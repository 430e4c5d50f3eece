/*
 * Parses an XML string into a DOM document, finds elements by walking slash-separated child names
 * from the root, and reads or adds text beneath them. toString serializes the document back
 * without an XML declaration. Every lookup goes through getNodes.
 */
package com.eldanex.base.xml;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * An XML document read by paths below its root element, such as "/status" or
 * "/contacts/contact".
 */
public class XMLObject {
	private final Document doc;

	public XMLObject(String xml) throws Exception {
		// Uses a default DocumentBuilderFactory; malformed XML makes the constructor throw.
		doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
	}

	public List<Node> getNodes(String path) {
		List<Element> elements = new ArrayList<>();
		elements.add(doc.getDocumentElement());
		// Each name narrows the set to matching direct children. Empty segments from leading or
		// doubled slashes are skipped, so "/a//b" equals "a/b", and "" or "/" gives the root
		// itself.
		for (String name : path.split("/")) {
			if (name.isEmpty())
				continue;
			List<Element> next = new ArrayList<>();
			// For <r><c/><c/></r> and "/c" both c elements are kept in document order; a name with
			// no match empties the list, and later steps stay empty.
			for (Element e : elements)
				for (org.w3c.dom.Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
					if (n instanceof Element && n.getNodeName().equals(name))
						next.add((Element) n);
			elements = next;
		}
		List<Node> nodes = new ArrayList<>();
		for (Element e : elements)
			nodes.add(new Node(e));
		return nodes;
	}

	/**
	 * The text of the first node at the path, or "" where there is none.
	 */
	public String getNodeText(String path) {
		List<Node> nodes = getNodes(path);
		return nodes.isEmpty() ? "" : nodes.get(0).getText();
	}

	public Map<String, String> getProperties(String path) {
		List<Node> nodes = getNodes(path);
		return nodes.isEmpty() ? new java.util.HashMap<>() : nodes.get(0).getProperties();
	}

	/**
	 * Adds the element name with the value below the first node at path, making that node where
	 * there is none.
	 */
	public void addValue(String path, String name, String value) {
		List<Node> nodes = getNodes(path);
		Element parent;
		if (nodes.isEmpty()) {
			// Only the last path segment becomes the new element, appended directly under the
			// root: "/a/b" with no match makes <b> under the root, not under a.
			parent = doc.createElement(path.substring(path.lastIndexOf('/') + 1));
			doc.getDocumentElement().appendChild(parent);
		} else {
			parent = nodes.get(0).element;
		}
		Element child = doc.createElement(name);
		child.setTextContent(value);
		parent.appendChild(child);
	}

	@Override
	public String toString() {
		try {
			StringWriter writer = new StringWriter();
			javax.xml.transform.Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			t.transform(new DOMSource(doc), new StreamResult(writer));
			return writer.toString();
		} catch (Exception e) {
			// On a transformer failure, falls back to Object's default toString.
			return super.toString();
		}
	}
}
