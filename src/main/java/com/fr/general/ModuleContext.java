/*
 * Records started modules by name in registration order; registering a name again replaces the
 * module but keeps its first position.
 */
package com.fr.general;

import com.fr.module.TopModule;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The modules started, by name.
 */
public class ModuleContext {

    private static final Map<String, TopModule> STARTED = new LinkedHashMap<String, TopModule>();

    public static synchronized void registerStartedModule(String name, TopModule module) {
        STARTED.put(name, module);
    }
}
