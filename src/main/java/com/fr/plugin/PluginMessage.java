package com.fr.plugin;

import com.fr.general.FRLogger;
import com.fr.general.Inter;

/**
 * Tells the user of a plugin that needs attention.
 */
public class PluginMessage {

    public static void remindUpdate(String message) {
        FRLogger.getLogger().error(message + Inter.getLocText("FR-Plugin_Remind_Update"));
    }

    public static void jarDamage(String pluginName) {
        FRLogger.getLogger().error(pluginName + Inter.getLocText("FR-Plugin_Jar_Damage"));
    }
}
