package com.fr.stable.file;

/**
 * A manager of one XML settings file, named in extra.xml.
 */
public interface XMLFileManagerProvider {
}
