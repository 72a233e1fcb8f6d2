package com.fr.stable.plugin;

import com.fr.stable.xml.XMLableReader;

import java.util.List;

/**
 * Reads the elements of a plugin's extra-form section.
 */
public interface ExtraFormClassManagerProvider {

    void readXML(XMLableReader reader, List<String> xmlTags, PluginSimplify simplify);
}
