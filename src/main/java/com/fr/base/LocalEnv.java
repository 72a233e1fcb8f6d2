/*
 * Serves an env from a folder on disk: folder and file names are joined under the absolute root,
 * beans are read as plain files, and plugin state and licences sit under plugins/<node>.
 * checkAndRegisterLic reads <id>.lic through readBean, so a missing licence reaches
 * PluginManagerHelper.checkLic as null.
 */
package com.fr.base;

import com.fr.file.filetree.FileNode;
import com.fr.plugin.Plugin;
import com.fr.plugin.PluginManagerHelper;
import com.fr.stable.StableUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * An env over a folder of this machine.
 */
public class LocalEnv implements Env {

    private final String path;

    public LocalEnv(String path) {
        // Resolved to an absolute path once, against the working directory at construction, so
        // every later joined path starts from the same root.
        this.path = new File(path).getAbsolutePath();
    }

    public String getPath() {
        return path;
    }

    public InputStream readBean(String name, String folder) throws Exception {
        File file = new File(StableUtils.pathJoin(path, folder, name));
        // A folder or a missing path gives null instead of an exception, as the Env contract asks.
        return file.isFile() ? new FileInputStream(file) : null;
    }

    public FileNode[] listFile(String folder) {
        File[] files = new File(StableUtils.pathJoin(path, folder)).listFiles();
        // listFiles gives null for a missing path or a plain file, which becomes an empty array.
        if (files == null) {
            return new FileNode[0];
        }
        FileNode[] nodes = new FileNode[files.length];
        for (int i = 0; i < files.length; i++) {
            nodes[i] = new FileNode(files[i].getName(), files[i].isDirectory());
        }
        return nodes;
    }

    public void writePlugin(Plugin plugin) throws Exception {
        plugin.modifyActive(new File(StableUtils.pathJoin(path, "plugins", plugin.getNodeName(), "plugin.xml")));
    }

    public void checkAndRegisterLic(FileNode folder, Plugin plugin) throws Exception {
        PluginManagerHelper.checkLic(plugin, readBean(plugin.getId() + ".lic", StableUtils.pathJoin("plugins", folder.getName())));
    }

    /**
     * A local env keeps its licences in the plugins' folders, which checkAndRegisterLic has read.
     */
    public void readPluginLicenses() {
    }
}
