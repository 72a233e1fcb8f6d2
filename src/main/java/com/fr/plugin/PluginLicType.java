package com.fr.plugin;

/**
 * What a licence binds to: a machine, a licence dongle or a deployment.
 */
public enum PluginLicType {
    MACHINE, LIC_LOCK, PROJECT;

    /**
     * The type named, ignoring case; null for any other text.
     */
    public static PluginLicType parse(String name) {
        for (PluginLicType type : values()) {
            if (type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return null;
    }
}
