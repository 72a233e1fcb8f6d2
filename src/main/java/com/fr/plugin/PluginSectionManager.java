package com.fr.plugin;

import com.fr.stable.plugin.ExtraChartDesignClassManagerProvider;
import com.fr.stable.plugin.ExtraChartTypeClassManagerProvider;
import com.fr.stable.plugin.ExtraDesignClassManagerProvider;
import com.fr.stable.plugin.ExtraFormClassManagerProvider;
import com.fr.stable.plugin.ExtraPlatformClassManagerProvider;
import com.fr.stable.plugin.ExtraReportClassManagerProvider;
import com.fr.stable.plugin.PluginSimplify;
import com.fr.stable.xml.XMLableReader;

/**
 * Keeps the classes of one extra section of the plugins (report, form, designer, platform, chart
 * type or chart designer). The start registers one under each section's provider name.
 */
public class PluginSectionManager extends ExtraXMLFileManager implements ExtraReportClassManagerProvider,
        ExtraFormClassManagerProvider, ExtraDesignClassManagerProvider, ExtraPlatformClassManagerProvider,
        ExtraChartTypeClassManagerProvider, ExtraChartDesignClassManagerProvider {

    /**
     * The sections come from the plugins' plugin.xml alone: there is no file of its own.
     */
    public String fileName() {
        return null;
    }

    public void readXML(XMLableReader reader) {
        readXML(reader, null, PluginSimplify.NULL);
    }
}
