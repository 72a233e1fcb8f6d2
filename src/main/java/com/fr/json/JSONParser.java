package com.fr.json;

/**
 * An object that fills itself from a JSON object.
 */
public interface JSONParser {

    void parseJSON(JSONObject jo) throws Exception;
}
