package com.fr.stable.fun;

import com.fr.stable.web.RequestCMDReceiver;

/**
 * Handles an op and cmd in place of the one before it with a lower layer index.
 */
public interface RequestInterceptor extends RequestCMDReceiver {

    int layerIndex();
}
