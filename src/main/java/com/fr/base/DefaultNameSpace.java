package com.fr.base;

/**
 * Stand-in for the report server's formula name space, which its script engine resolves names in.
 * This layer only registers it.
 */
public class DefaultNameSpace {

    private static final DefaultNameSpace INSTANCE = new DefaultNameSpace();

    public static DefaultNameSpace getInstance() {
        return INSTANCE;
    }
}
