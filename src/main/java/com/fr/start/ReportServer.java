package com.fr.start;

import com.fr.base.FRContext;
import com.fr.base.LocalEnv;
import com.fr.module.BaseModule;
import com.fr.plugin.Plugin;
import com.fr.plugin.PluginLoader;
import com.fr.plugin.PluginSectionManager;
import com.fr.stable.ExtClasspathLoader;
import com.fr.stable.StableUtils;
import com.fr.stable.bridge.StableFactory;

/**
 * The report server's start-up, as far as this layer goes: the env, the module, the plugins.
 */
public class ReportServer {

    private static final String[] SECTIONS = {"ExtraReportClassManagerProvider", "ExtraFormClassManagerProvider",
            "ExtraDesignClassManagerProvider", "ExtraChartTypeClassManagerProvider", "ExtraChartDesignClassManagerProvider"};

    /**
     * @param args the env folder; the working folder when none is given
     */
    public static void main(String[] args) throws Exception {
        Thread.currentThread().setContextClassLoader(ExtClasspathLoader.getClassLoader());
        String folder = args.length > 0 ? args[0] : ".";
        // The server's libraries, the classes that extra.xml and the plugins' sections name.
        ExtClasspathLoader.loadClasspath(StableUtils.pathJoin(folder, "lib"));
        FRContext.setCurrentEnv(new LocalEnv(folder));
        new BaseModule().start();
        for (String section : SECTIONS) {
            StableFactory.registerMarkedObject(section, new PluginSectionManager());
        }
        PluginLoader loader = PluginLoader.getLoader();
        // Platform sections read before this wait for it.
        StableFactory.registerMarkedObject("ExtraPlatformClassManagerProvider", new PluginSectionManager());
        loader.readPluginsWaitForRead();
        System.out.println(loader.pluginsToString());
        for (Plugin plugin : loader.getInstalled()) {
            System.out.println(plugin.toJSONObject());
        }
    }
}
