package com.fr.plugin;

import com.fr.general.Inter;

/**
 * A plugin class asks for a newer API level than the running one.
 */
public class PluginInvalidLevelException extends RuntimeException {

    public PluginInvalidLevelException(String pluginName, int currentLevel) {
        super(pluginName + Inter.getLocText("FR-Plugin_Invalid_Level") + currentLevel);
    }
}
