package com.fr.stable.xml;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.InputStream;

public class XMLTools {

    /**
     * Parses the stream, then hands each child element of the root to the readable, in document
     * order. The stream is closed.
     */
    public static void readInputStreamXML(XMLReadable readable, InputStream in) throws Exception {
        try {
            new XMLableReader(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
                    .getDocumentElement()).readXMLObject(readable);
        } finally {
            in.close();
        }
    }
}
