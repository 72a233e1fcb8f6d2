package com.fr.file;

import com.fr.stable.fun.ClusterServerProcessor;

/**
 * Stand-in for the report server's cluster handling of a server that runs alone: no plugin gives
 * one.
 */
public class DefaultClusterServerProcessor implements ClusterServerProcessor {

    public int currentAPILevel() {
        return 1;
    }

    public int layerIndex() {
        return 0;
    }
}
