/*
 * Joins reading, writing and a public clone into one type.
 */
package com.fr.stable.xml;

public interface XMLable extends XMLReadable, XMLWriter, Cloneable {

    Object clone() throws CloneNotSupportedException;
}
