package com.fr.stable.web;

/**
 * Makes the weblets that the report server serves.
 */
public interface WebletCreator {
}
