package com.fr.base;

import com.fr.file.filetree.FileNode;
import com.fr.plugin.Plugin;

import java.io.InputStream;

/**
 * The place the server works on: its resources and plugins.
 */
public interface Env {

    String getPath();

    /**
     * The file's stream, or null when the folder has no such file.
     */
    InputStream readBean(String name, String folder) throws Exception;

    /**
     * The entries of the folder; none when it is missing.
     */
    FileNode[] listFile(String folder) throws Exception;

    /**
     * Writes the plugin's active flag back into its plugin.xml.
     */
    void writePlugin(Plugin plugin) throws Exception;

    /**
     * Checks the plugin against the licence in its folder, and registers it.
     */
    void checkAndRegisterLic(FileNode folder, Plugin plugin) throws Exception;

    /**
     * Reads the licences the env holds besides the plugins' own.
     */
    void readPluginLicenses() throws Exception;
}
