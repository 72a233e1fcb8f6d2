package com.fr.general;

import com.fr.stable.ExtClasspathLoader;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

public class GeneralUtils {

    /**
     * Read once: the stamp does not change while the server runs.
     */
    private static final String BUILD_STAMP = readBuildStamp();

    /**
     * The build time that the build stamps into build.properties, else the localized no-build
     * text.
     */
    public static String readBuildNO() {
        return StringUtils.isBlank(BUILD_STAMP) ? Inter.getLocText("FR-Basic_About_No_Build") : BUILD_STAMP;
    }

    private static String readBuildStamp() {
        Properties properties = new Properties();
        InputStream in = GeneralUtils.class.getResourceAsStream("/com/fr/general/build.properties");
        try {
            if (in != null) {
                properties.load(in);
                in.close();
            }
        } catch (IOException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        }
        return properties.getProperty("build");
    }

    /**
     * Loads through the plugin class loader, which sees the plugins' jars.
     */
    public static Class classForName(String name) throws ClassNotFoundException {
        return Class.forName(name, true, ExtClasspathLoader.getClassLoader());
    }

    /**
     * The hardware addresses of this machine's network interfaces, as 00-1A-2B-3C-4D-5E.
     */
    public static String[] getMacAddresses() throws IOException {
        List<String> addresses = new ArrayList<String>();
        Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
        while (interfaces != null && interfaces.hasMoreElements()) {
            byte[] mac = interfaces.nextElement().getHardwareAddress();
            if (mac != null && mac.length > 0) {
                addresses.add(DesUtils.hex(mac, "-"));
            }
        }
        return addresses.toArray(new String[addresses.size()]);
    }

    /**
     * This machine's id, made from its hardware addresses.
     */
    public static String getUUID() {
        String addresses = "";
        try {
            addresses = StableUtils.join(getMacAddresses(), ",");
        } catch (IOException e) {
            FRLogger.getLogger().error(e.getMessage(), e);
        }
        return UUID.nameUUIDFromBytes(addresses.getBytes(StandardCharsets.UTF_8)).toString();
    }
}
