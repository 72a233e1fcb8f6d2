package com.fr.general;

import com.fr.base.Env;
import com.fr.base.FRContext;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class AppContentGenerator {

    /**
     * The id of this deployment, made from the current env's path; empty without an env.
     */
    public static String generateAppContent() {
        Env env = FRContext.getCurrentEnv();
        return env == null ? "" : UUID.nameUUIDFromBytes(env.getPath().getBytes(StandardCharsets.UTF_8)).toString();
    }
}
