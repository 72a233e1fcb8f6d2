/*
 * Keeps the process-wide current env and the shared logger; setting the env fires the env
 * listeners registered in GeneralContext.
 */
package com.fr.base;

import com.fr.general.FRLogger;
import com.fr.general.GeneralContext;

public class FRContext {

    private static Env currentEnv;

    public static Env getCurrentEnv() {
        return currentEnv;
    }

    /**
     * Fires the env-changed listeners.
     */
    public static void setCurrentEnv(Env env) {
        // Assigned before firing, so listeners that call getCurrentEnv see the new env.
        currentEnv = env;
        GeneralContext.fireEnvChangedListener();
    }

    public static FRLogger getLogger() {
        return FRLogger.getLogger();
    }
}
