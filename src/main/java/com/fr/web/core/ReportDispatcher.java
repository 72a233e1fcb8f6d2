package com.fr.web.core;

import com.fr.stable.fun.Service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the report server's request dispatcher: it keeps the services registered, in
 * order; serving them is the server's.
 */
public class ReportDispatcher {

    private static final List<Service> SERVICES = new ArrayList<Service>();

    public static synchronized void registerGroupService(Service[] services) {
        SERVICES.addAll(Arrays.asList(services));
    }

    public static synchronized Service[] getServices() {
        return SERVICES.toArray(new Service[SERVICES.size()]);
    }
}
