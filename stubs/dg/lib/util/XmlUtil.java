// Stands in for the maker's own utility library dg.lib.util, which no registry serves.
package dg.lib.util;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class XmlUtil {
	/**
	 * Parses the text into a DOM document, or returns null when it is no well-formed XML.
	 */
	public static Document getXmlFromString(String xml) {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			Logger.printTraceString(e);
			return null;
		}
	}

	/**
	 * Returns the text of the element's first descendant of that name, or null when it has none.
	 */
	public static String getTagValue(String tag, Element element) {
		NodeList nodes = element.getElementsByTagName(tag);
		return nodes.getLength() > 0 ? nodes.item(0).getTextContent().trim() : null;
	}
}
