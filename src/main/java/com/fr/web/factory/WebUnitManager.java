package com.fr.web.factory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the report server's web unit tests: it keeps the files registered for them, in
 * order.
 */
public class WebUnitManager {

    private static final WebUnitManager INSTANCE = new WebUnitManager();

    private final List<String> files = new ArrayList<String>();

    public static WebUnitManager getInstance() {
        return INSTANCE;
    }

    public synchronized void registerFiles4WebUnitTest(String[] files) {
        this.files.addAll(Arrays.asList(files));
    }
}
