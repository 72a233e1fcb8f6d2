/*
 * Keeps three static listener lists that callers fill at any time and fire later: env listeners
 * run in two passes, and plugin-read listeners run when fired. Copy-on-write lists let listeners
 * be added while a fire is iterating, though that pass does not see the new ones.
 */
package com.fr.general;

import com.fr.stable.EnvChangedListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Listeners of env changes, the "to last" ones fired after the rest, and of plugin reads.
 */
public class GeneralContext {

    private static final List<EnvChangedListener> ENV_LISTENERS = new CopyOnWriteArrayList<EnvChangedListener>();
    private static final List<EnvChangedListener> LAST_ENV_LISTENERS = new CopyOnWriteArrayList<EnvChangedListener>();
    private static final List<Runnable> PLUGIN_READ_LISTENERS = new CopyOnWriteArrayList<Runnable>();

    public static void addEnvChangedListener(EnvChangedListener listener) {
        ENV_LISTENERS.add(listener);
    }

    public static void addEnvChangedListenerToLast(EnvChangedListener listener) {
        LAST_ENV_LISTENERS.add(listener);
    }

    public static void fireEnvChangedListener() {
        for (EnvChangedListener listener : ENV_LISTENERS) {
            listener.envChanged();
        }
        // The second pass starts only after every ordinary listener has run, so a to-last listener
        // sees their effects; an exception from any listener stops the rest.
        for (EnvChangedListener listener : LAST_ENV_LISTENERS) {
            listener.envChanged();
        }
    }

    public static void addPluginReadListener(Runnable listener) {
        PLUGIN_READ_LISTENERS.add(listener);
    }

    /**
     * Fired once the current env's plugins are read.
     */
    public static void firePluginReadListener() {
        for (Runnable listener : PLUGIN_READ_LISTENERS) {
            listener.run();
        }
    }
}
