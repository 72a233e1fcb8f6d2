package com.fr.stable.fun.mark;

import com.fr.stable.fun.Level;

/**
 * An extension of which several may stand together under one tag.
 */
public interface Mutable extends Level {
}
