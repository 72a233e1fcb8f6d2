package com.fr.web.core.A;

import com.fr.stable.fun.Service;

/**
 * Stand-in for one of the report server's own web services. The server keeps its name hidden;
 * this layer only registers it.
 */
public class RC implements Service {
}
