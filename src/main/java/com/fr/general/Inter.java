package com.fr.general;

import com.fr.stable.ExtClasspathLoader;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.fun.LocaleFinder;

import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Localized texts, from the plugins' locale files and the locale files registered with
 * StableFactory.
 */
public class Inter {

    private static final List<ResourceBundle> PLUGIN_BUNDLES = new CopyOnWriteArrayList<ResourceBundle>();

    /**
     * The text of the first locale file that has the key, else the key itself.
     */
    public static String getLocText(String key) {
        for (ResourceBundle bundle : PLUGIN_BUNDLES) {
            if (bundle.containsKey(key)) {
                return bundle.getString(key);
            }
        }
        for (String file : StableFactory.getLocaleFiles()) {
            ResourceBundle bundle = load(file, ExtClasspathLoader.getClassLoader());
            if (bundle != null && bundle.containsKey(key)) {
                return bundle.getString(key);
            }
        }
        return key;
    }

    /**
     * Reads the plugin's locale file through the plugin's own class loader.
     */
    public static void loadLanguageFromPlugin(LocaleFinder finder) {
        ResourceBundle bundle = load(finder.find(), finder.getClass().getClassLoader());
        if (bundle != null) {
            PLUGIN_BUNDLES.add(bundle);
        }
    }

    private static ResourceBundle load(String file, ClassLoader loader) {
        try {
            return ResourceBundle.getBundle(file.replace('/', '.'), Locale.getDefault(), loader);
        } catch (MissingResourceException e) {
            return null;
        }
    }
}
