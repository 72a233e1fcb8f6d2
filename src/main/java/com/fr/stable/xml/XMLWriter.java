/*
 * One callback that writes the object as XML through the given writer.
 */
package com.fr.stable.xml;

public interface XMLWriter {

    void writeXML(XMLPrintWriter writer);
}
