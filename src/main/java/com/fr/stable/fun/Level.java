package com.fr.stable.fun;

/**
 * An extension point whose current API level is checked against the level a plugin class asks.
 */
public interface Level {

    int currentAPILevel();
}
