package com.fr.module;

/**
 * The base of the server's modules. Nothing is started at this level; each module starts its own
 * part.
 */
public abstract class TopModule {

    public void start() {
    }

    /**
     * The module's locale files, each without its extension.
     */
    public abstract String[] getLocaleFile();
}
