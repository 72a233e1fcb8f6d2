/*
 * Adds no methods; implementers supply Immutable's layerIndex and currentAPILevel.
 */
package com.fr.stable.fun;

import com.fr.stable.fun.mark.Immutable;

public interface ClusterServerProcessor extends Immutable {
}
