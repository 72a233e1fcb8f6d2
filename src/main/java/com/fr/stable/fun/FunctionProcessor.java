package com.fr.stable.fun;

/**
 * Records the use of formula functions.
 */
public interface FunctionProcessor {
}
