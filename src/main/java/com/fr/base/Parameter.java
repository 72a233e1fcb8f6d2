/*
 * Holds a name and an untyped value, compared by both with null-safe equality and hashed by the
 * name alone.
 */
package com.fr.base;

import com.fr.general.ComparatorUtils;

/**
 * A named value passed with a link.
 */
public class Parameter {

    private String name;
    private Object value;

    public Parameter() {
    }

    public Parameter(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }

    public String valueToString() {
        return value == null ? "" : value.toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Parameter && ComparatorUtils.equals(((Parameter) o).name, name)
                && ComparatorUtils.equals(((Parameter) o).value, value);
    }

    @Override
    public int hashCode() {
        // Hashing only the name stays consistent with equals, since equal parameters share a name;
        // parameters that differ only in value collide.
        return name == null ? 0 : name.hashCode();
    }
}
