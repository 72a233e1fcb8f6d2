package com.fr.stable.fun.mark;

import com.fr.stable.fun.Level;

/**
 * An extension of which one stands under a tag: the one with the highest layer index.
 */
public interface Immutable extends Level {

    int layerIndex();
}
