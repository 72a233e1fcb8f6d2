/*
 * One callback that takes a reader standing on the element to read.
 */
package com.fr.stable.xml;

public interface XMLReadable {

    void readXML(XMLableReader reader);
}
