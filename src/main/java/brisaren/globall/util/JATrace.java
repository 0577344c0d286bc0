/*
 * Static helpers that write trace banners stamped with the current time to standard error, write
 * plain messages to standard output, and build indentation for nested traces.
 */
package brisaren.globall.util;

import brisaren.jade.client.util.JadeStringUtil;

import java.util.Calendar;

public final class JATrace {

    public static void beginTrace() {
        System.err.println();
        System.err.println("--->>> TRACE beginning at: " + Calendar.getInstance().getTime());
    }

    public static void beginTrace(String title) {
        System.err.println();
        System.err.println("--->>> TRACE beginning at: " + Calendar.getInstance().getTime());
        System.err.println("       ---------- " + title + " ----------");
    }

    public static void endTrace() {
        System.err.println("------------------ END TRACE ------------------");
    }

    public static void output(String msg) {
        System.out.println(msg);
    }

    /**
     * Delegates to JadeStringUtil with a null base; JAVector.trace uses it to indent by nesting
     * depth.
     */
    public static String tab(int nb) {
        return JadeStringUtil.fillWithSpaces(null, nb);
    }

    private JATrace() {
    }
}
