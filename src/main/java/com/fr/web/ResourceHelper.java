package com.fr.web;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the report server's resource serving, which caches the client bundles' scripts by
 * bundle name.
 */
public class ResourceHelper {

    private static final Map<String, String> JS_CACHE = new ConcurrentHashMap<String, String>();

    public static void clearAllJsCache() {
        JS_CACHE.clear();
    }
}
