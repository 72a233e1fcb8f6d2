package com.fr.general;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    /**
     * The form of the build stamp and of a plugin's jartime.
     */
    private static final String BUILD_FORMAT = "yyyy.MM.dd.HH.mm.ss";

    /**
     * Null when the text is not a build stamp; the failure is logged when asked.
     */
    public static Date string2Date(String text, boolean logError) {
        try {
            return new SimpleDateFormat(BUILD_FORMAT).parse(text);
        } catch (ParseException e) {
            if (logError) {
                FRLogger.getLogger().error(e.getMessage(), e);
            }
            return null;
        }
    }

    /**
     * First less second, in the unit asked: "s", "m", "h" or "d"; milliseconds otherwise.
     */
    public static long subtractDate(Date first, Date second, String unit) {
        long diff = first.getTime() - second.getTime();
        if ("s".equals(unit)) {
            return diff / 1000;
        } else if ("m".equals(unit)) {
            return diff / (60 * 1000);
        } else if ("h".equals(unit)) {
            return diff / (60 * 60 * 1000);
        } else if ("d".equals(unit)) {
            return diff / (24 * 60 * 60 * 1000);
        }
        return diff;
    }
}
