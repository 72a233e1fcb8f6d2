package com.fr.plugin;

import com.fr.stable.StringUtils;
import com.fr.stable.fun.Authorize;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

/**
 * A plugin's licence, read from its &lt;id&gt;.lic file, and its state: available, on trial, days
 * left, jar intact.
 */
public class PluginLicense implements XMLReadable {

    /**
     * The licence of a plugin that registered none: it names no plugin.
     */
    public static final PluginLicense NULL = new PluginLicense(null, null);

    private String pluginID;
    private String licType;
    private String macAddress;
    private String machineID;
    private String licLock;
    private String projectID;
    private String startTime;
    private String pluginLife;

    private boolean available;
    private boolean trial;
    private int leftTime;
    private boolean jarIntact = true;

    public PluginLicense(Authorize authorize, String pluginID) {
        this.pluginID = pluginID;
    }

    /**
     * A licence is valid when it names its plugin and its type.
     */
    public boolean isValid() {
        return StringUtils.isNotBlank(pluginID) && StringUtils.isNotBlank(licType);
    }

    /**
     * Marks the plugin's jar damaged: the plugin is then unavailable.
     */
    public void jarDamage() {
        jarIntact = false;
        available = false;
    }

    public boolean isJarIntact() {
        return jarIntact;
    }

    public String getPluginID() {
        return pluginID;
    }

    public void setPluginID(String pluginID) {
        this.pluginID = pluginID;
    }

    public String getLicType() {
        return licType;
    }

    public String getMACAddress() {
        return macAddress;
    }

    public String getMachineID() {
        return machineID;
    }

    public String getLicLock() {
        return licLock;
    }

    public String getProjectID() {
        return projectID;
    }

    /**
     * The start of the licence's life, in epoch milliseconds.
     */
    public String getStartTime() {
        return startTime;
    }

    /**
     * The licence's life in months.
     */
    public String getPluginLife() {
        return pluginLife;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public boolean isTrial() {
        return trial;
    }

    public void setTrial(boolean trial) {
        this.trial = trial;
    }

    public int getLeftTime() {
        return leftTime;
    }

    public void setLeftTime(int leftTime) {
        this.leftTime = leftTime;
    }

    /**
     * A blank element keeps the current value.
     */
    public void readXML(XMLableReader reader) {
        String value = reader.getElementValue();
        if (StringUtils.isBlank(value)) {
            return;
        }
        String tag = reader.getTagName();
        if ("id".equals(tag)) {
            pluginID = value;
        } else if ("type".equals(tag)) {
            licType = value;
        } else if ("mac".equals(tag)) {
            macAddress = value;
        } else if ("machine".equals(tag)) {
            machineID = value;
        } else if ("lock".equals(tag)) {
            licLock = value;
        } else if ("project".equals(tag)) {
            projectID = value;
        } else if ("start".equals(tag)) {
            startTime = value;
        } else if ("life".equals(tag)) {
            pluginLife = value;
        }
    }
}
