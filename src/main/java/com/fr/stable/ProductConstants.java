package com.fr.stable;

import java.io.File;

public class ProductConstants {

    /**
     * The user's settings folder: the system property report.env.home, else .report-server in the
     * user's home. It is made when missing.
     */
    public static String getEnvHome() {
        String home = System.getProperty("report.env.home",
                StableUtils.pathJoin(System.getProperty("user.home"), ".report-server"));
        new File(home).mkdirs();
        return home;
    }
}
