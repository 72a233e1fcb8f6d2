package com.fr.stable.web;

import java.util.Collections;
import java.util.Map;

/**
 * The context of a request: its parameters and the names of the report's widgets. The server
 * sets the one it serves on the thread that serves it.
 */
public class Repository {

    private static final ThreadLocal<Repository> CURRENT = new ThreadLocal<Repository>();

    private final Map<String, Object> parameters;
    private final String[] widgetNames;

    public Repository(Map<String, Object> parameters, String... widgetNames) {
        this.parameters = parameters;
        this.widgetNames = widgetNames;
    }

    public static void setCurrent(Repository repository) {
        CURRENT.set(repository);
    }

    /**
     * The parameters of the request served on this thread; none when no request is served.
     */
    public static Map<String, Object> currentParameters() {
        Repository current = CURRENT.get();
        return current == null ? Collections.<String, Object>emptyMap() : current.parameters;
    }

    public String[] getWidgetNames() {
        return widgetNames;
    }
}
