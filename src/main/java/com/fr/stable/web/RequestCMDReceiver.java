package com.fr.stable.web;

/**
 * Answers a request cmd of the report server.
 */
public interface RequestCMDReceiver {
}
