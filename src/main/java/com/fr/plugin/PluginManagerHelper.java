package com.fr.plugin;

import com.fr.general.DesUtils;
import com.fr.general.IOUtils;
import com.fr.stable.xml.XMLTools;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class PluginManagerHelper {

    /**
     * A free plugin needs no licence. Without a licence file the plugin is on trial; a file is
     * read, registered under its plugin id and checked.
     */
    public static boolean checkLic(Plugin plugin, InputStream licence) throws Exception {
        PluginLicenseManager manager = PluginLicenseManager.getInstance();
        if (manager.isFree(plugin)) {
            return true;
        }
        if (licence == null) {
            return manager.trial(plugin);
        }
        PluginLicense lic = new PluginLicense(null, null);
        XMLTools.readInputStreamXML(lic, decrypt(licence));
        manager.addRemotePluginLicense(lic);
        return manager.checkLic(plugin, lic);
    }

    /**
     * Rewrites the file in its encrypted form.
     */
    public static void fileEncrypt(File file) throws IOException {
        String text = IOUtils.inputStream2String(new FileInputStream(file), "UTF-8");
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(DesUtils.encodeWithHex(text).getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    /**
     * The plain XML of an encrypted file.
     */
    public static ByteArrayInputStream XMLLileDecrypt(File file) throws IOException {
        return decrypt(new FileInputStream(file));
    }

    private static ByteArrayInputStream decrypt(InputStream in) throws IOException {
        return new ByteArrayInputStream(DesUtils.decodeWithHex(IOUtils.inputStream2String(in, "UTF-8")).getBytes("UTF-8"));
    }
}
