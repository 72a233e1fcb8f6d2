package com.fr.stable;

import com.fr.general.FRLogger;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * The class loader of the plugins' jars. The start makes it the thread's context class loader.
 */
public class ExtClasspathLoader {

    private static final PluginClassLoader LOADER = new PluginClassLoader();

    public static ClassLoader getClassLoader() {
        return LOADER;
    }

    /**
     * Puts the jars in the folder on the plugin class path.
     */
    public static void loadClasspath(String folder) {
        File[] files = new File(folder).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.getName().endsWith(".jar")) {
                try {
                    LOADER.addURL(file.toURI().toURL());
                } catch (MalformedURLException e) {
                    FRLogger.getLogger().error(e.getMessage(), e);
                }
            }
        }
    }

    private static class PluginClassLoader extends URLClassLoader {

        PluginClassLoader() {
            super(new URL[0], ExtClasspathLoader.class.getClassLoader());
        }

        @Override
        protected void addURL(URL url) {
            super.addURL(url);
        }
    }
}
