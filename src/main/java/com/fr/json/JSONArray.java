/*
 * Extends org.json's array, exposing only an empty and a collection-based constructor.
 */
package com.fr.json;

import java.util.Collection;

/**
 * JSON array over org.json.
 */
public class JSONArray extends org.json.JSONArray {

    public JSONArray() {
    }

    public JSONArray(Collection<?> values) {
        super(values);
    }
}
