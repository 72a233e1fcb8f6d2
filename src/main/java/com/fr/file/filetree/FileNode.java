/*
 * An immutable pair of an entry's name and whether it is a folder, as LocalEnv.listFile builds
 * them from disk.
 */
package com.fr.file.filetree;

/**
 * An entry of an env folder.
 */
public class FileNode {

    private final String name;
    private final boolean directory;

    public FileNode(String name, boolean directory) {
        this.name = name;
        this.directory = directory;
    }

    public String getName() {
        return name;
    }

    public boolean isDirectory() {
        return directory;
    }
}
