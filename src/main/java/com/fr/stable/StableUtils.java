/*
 * Static helpers for joining items or path parts into one string, reading the install folder from
 * system properties, and creating an instance of a class by reflection. getInstance prefers the
 * class's own static accessor.
 */
package com.fr.stable;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;

public class StableUtils {

    /**
     * The separator goes only between items, so {a, b, c} with "," gives a,b,c; an empty array
     * gives an empty string, and a null item appends as null.
     */
    public static String join(Object[] items, String separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < items.length; i++) {
            sb.append(i == 0 ? "" : separator).append(items[i]);
        }
        return sb.toString();
    }

    public static String join(List<?> items, String separator) {
        return join(items.toArray(), separator);
    }

    /**
     * Each part is resolved against the path built so far, so ("a", "b") gives a/b with the
     * platform separator; no parts gives an empty string.
     */
    public static String pathJoin(String... parts) {
        File path = null;
        for (String part : parts) {
            path = path == null ? new File(part) : new File(path, part);
        }
        return path == null ? "" : path.getPath();
    }

    /**
     * The server's install folder: the system property report.install.home, else the working
     * folder.
     */
    public static String getInstallHome() {
        return System.getProperty("report.install.home", System.getProperty("user.dir"));
    }

    /**
     * The class's own static getInstance() where it has one, else a new instance.
     */
    public static Object getInstance(Class clazz) throws Exception {
        try {
            // getMethod sees only public methods, inherited ones included; a non-static
            // getInstance falls through to newInstance.
            Method method = clazz.getMethod("getInstance");
            if (Modifier.isStatic(method.getModifiers())) {
                return method.invoke(null);
            }
        } catch (NoSuchMethodException e) {
            // no singleton accessor
        }
        // This needs an accessible no-argument constructor.
        return clazz.newInstance();
    }

    /**
     * True when clazz is type itself or extends or implements it; the arguments run opposite to
     * isAssignableFrom's receiver.
     */
    public static boolean classInstanceOf(Class clazz, Class type) {
        return type.isAssignableFrom(clazz);
    }
}
