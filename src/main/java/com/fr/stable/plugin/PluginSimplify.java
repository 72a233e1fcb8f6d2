package com.fr.stable.plugin;

/**
 * The name and id of the plugin whose section is being read.
 */
public class PluginSimplify {

    /**
     * For what no plugin declares, such as extra.xml.
     */
    public static final PluginSimplify NULL = new PluginSimplify(null, null);

    private final String pluginName;
    private final String pluginID;

    private PluginSimplify(String pluginName, String pluginID) {
        this.pluginName = pluginName;
        this.pluginID = pluginID;
    }

    public static PluginSimplify create(String pluginName, String pluginID) {
        return new PluginSimplify(pluginName, pluginID);
    }

    public String getPluginName() {
        return pluginName;
    }

    public String getPluginID() {
        return pluginID;
    }
}
