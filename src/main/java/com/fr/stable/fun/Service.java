package com.fr.stable.fun;

/**
 * A web service of the report server.
 */
public interface Service {
}
