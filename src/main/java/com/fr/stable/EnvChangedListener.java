/*
 * Declares one no-argument callback, envChanged, for implementers to supply.
 */
package com.fr.stable;

public interface EnvChangedListener {

    void envChanged();
}
