package com.fr.record;

import com.fr.stable.fun.FunctionProcessor;

/**
 * Stand-in for the report server's record of formula function use, which this layer only hands
 * on.
 */
public class FunctionRecorderManager implements FunctionProcessor {

    private static final FunctionRecorderManager INSTANCE = new FunctionRecorderManager();

    public static FunctionRecorderManager getInstance() {
        return INSTANCE;
    }
}
