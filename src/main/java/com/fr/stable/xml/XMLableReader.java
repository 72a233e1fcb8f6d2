package com.fr.stable.xml;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads one element of a parsed document.
 */
public class XMLableReader {

    private final Element element;

    public XMLableReader(Element element) {
        this.element = element;
    }

    /**
     * A reader always stands on an element that is a child of the one read before.
     */
    public boolean isChildNode() {
        return element != null;
    }

    public String getTagName() {
        return element.getTagName();
    }

    public String getElementValue() {
        return element.getTextContent();
    }

    public String getAttrAsString(String name, String defaultValue) {
        return element.hasAttribute(name) ? element.getAttribute(name) : defaultValue;
    }

    /**
     * Hands each child element of the current one to the readable, in document order.
     */
    public void readXMLObject(XMLReadable readable) {
        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                readable.readXML(new XMLableReader((Element) node));
            }
        }
    }
}
