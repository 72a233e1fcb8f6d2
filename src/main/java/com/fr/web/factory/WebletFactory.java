package com.fr.web.factory;

import com.fr.stable.web.WebletCreator;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the report server's weblet factory: it keeps the creators registered, in order.
 */
public class WebletFactory {

    private static final List<WebletCreator> CREATORS = new ArrayList<WebletCreator>();

    public static synchronized void registerWebletCreator(WebletCreator creator) {
        CREATORS.add(creator);
    }
}
