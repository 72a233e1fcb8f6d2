/*
 * Process-wide registries kept in static state: named objects, script and style file paths listed
 * per bundle, and one list of locale files. Every public method is synchronized on the class, so
 * the plain HashMaps and ArrayLists are read and changed under one lock. Registering only ever
 * adds, and the getters hand out new arrays, so callers cannot change the stored lists through
 * them.
 */
package com.fr.stable.bridge;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Objects the modules share by name, and the client files and locale files they register, in
 * registration order.
 */
public class StableFactory {

    private static final Map<String, Object> MARKED = new HashMap<String, Object>();
    private static final Map<String, List<String>> SCRIPTS = new HashMap<String, List<String>>();
    private static final Map<String, List<String>> STYLES = new HashMap<String, List<String>>();
    private static final List<String> LOCALE_FILES = new ArrayList<String>();

    public static synchronized void registerMarkedObject(String name, Object object) {
        // A second registration under the same name replaces the first.
        MARKED.put(name, object);
    }

    public static synchronized Object getMarkedObject(String name) {
        return MARKED.get(name);
    }

    /**
     * The object registered under the name when it is of the class, else null.
     */
    public static synchronized <T> T getStaticMarkedInstanceObjectFromClass(String name, Class<T> clazz) {
        Object object = MARKED.get(name);
        // isInstance is false for null, so a missing name and an object of another class both give
        // null.
        return clazz.isInstance(object) ? clazz.cast(object) : null;
    }

    public static synchronized void registerJavaScriptFiles(String bundle, String[] files) {
        // Files are appended to any the bundle already has, duplicates included, so registering
        // [a.js] twice gives [a.js, a.js].
        register(SCRIPTS, bundle, files);
    }

    public static synchronized String[] getJavaScriptFiles(String bundle) {
        return files(SCRIPTS, bundle);
    }

    public static synchronized void registerStyleFiles(String bundle, String[] files) {
        register(STYLES, bundle, files);
    }

    public static synchronized String[] getStyleFiles(String bundle) {
        return files(STYLES, bundle);
    }

    public static synchronized void registerLocaleFile(String[] files) {
        LOCALE_FILES.addAll(Arrays.asList(files));
    }

    public static synchronized String[] getLocaleFiles() {
        return LOCALE_FILES.toArray(new String[LOCALE_FILES.size()]);
    }

    /**
     * Called only from synchronized methods, which guard the unsynchronized collections.
     */
    private static void register(Map<String, List<String>> bundles, String bundle, String[] files) {
        List<String> list = bundles.get(bundle);
        if (list == null) {
            list = new ArrayList<String>();
            bundles.put(bundle, list);
        }
        list.addAll(Arrays.asList(files));
    }

    private static String[] files(Map<String, List<String>> bundles, String bundle) {
        List<String> list = bundles.get(bundle);
        // An unknown bundle gives an empty array rather than null.
        return list == null ? new String[0] : list.toArray(new String[list.size()]);
    }
}
