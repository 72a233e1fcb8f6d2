package com.fr.stable.plugin;

import com.fr.stable.xml.XMLableReader;

import java.util.List;

/**
 * Reads the elements of a plugin's extra-platform section.
 */
public interface ExtraPlatformClassManagerProvider {

    void readXML(XMLableReader reader, List<String> xmlTags, PluginSimplify simplify);
}
