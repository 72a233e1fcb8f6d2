package com.fr.plugin;

import com.fr.stable.fun.Level;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Collects the plugins written for an API level newer than the one running.
 */
public class PluginCollector {

    private static final PluginCollector COLLECTOR = new PluginCollector();

    private final Set<String> errorPlugins = new LinkedHashSet<String>();

    public static PluginCollector getCollector() {
        return COLLECTOR;
    }

    /**
     * True, and the plugin recorded, when the class's current API level is below the level asked.
     */
    public synchronized boolean isError(Level level, int apiLevel, String pluginName) {
        if (level.currentAPILevel() < apiLevel) {
            errorPlugins.add(pluginName);
            return true;
        }
        return false;
    }

    public synchronized String[] getErrorPlugins() {
        return errorPlugins.toArray(new String[errorPlugins.size()]);
    }
}
