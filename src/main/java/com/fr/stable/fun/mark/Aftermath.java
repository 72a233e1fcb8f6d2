package com.fr.stable.fun.mark;

/**
 * Work done once the extension is stored.
 */
public interface Aftermath {

    void process();
}
