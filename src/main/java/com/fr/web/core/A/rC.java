package com.fr.web.core.A;

/**
 * Stand-in for the report server's attachment id creator. The server keeps its name hidden; this
 * layer only registers it.
 */
public class rC {
}
