package com.fr.file;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLTools;

import java.io.InputStream;

/**
 * A manager of one XML file in the current env's resources folder.
 */
public abstract class XMLFileManager implements XMLReadable {

    public abstract String fileName();

    /**
     * Reads the file when the current env has it; a failure is logged.
     */
    public void readXMLFile() {
        Env env = FRContext.getCurrentEnv();
        if (env == null) {
            return;
        }
        try {
            InputStream in = env.readBean(fileName(), "resources");
            if (in != null) {
                XMLTools.readInputStreamXML(this, in);
            }
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }
}
