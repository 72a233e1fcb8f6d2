package com.fr.plugin;

import com.fr.base.FRContext;
import com.fr.stable.StableUtils;
import com.fr.stable.xml.XMLableReader;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * A file of a plugin that is moved out of the plugin's folder after install, written as
 * &lt;file name="in the plugin folder" target="under the current env"/&gt;.
 */
public class PluginEmbFile {

    private String name;
    private String target;

    public void readXML(XMLableReader reader) {
        name = reader.getAttrAsString("name", "");
        target = reader.getAttrAsString("target", "");
    }

    /**
     * Moves the file from the plugin's folder to its target, replacing what stands there; a failure
     * is logged.
     */
    public void operate(File pluginFolder) {
        File to = new File(StableUtils.pathJoin(FRContext.getCurrentEnv().getPath(), target));
        try {
            to.getParentFile().mkdirs();
            Files.move(new File(pluginFolder, name).toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }
}
