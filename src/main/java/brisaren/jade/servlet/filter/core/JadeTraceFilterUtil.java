/*
 * Appends HTTP trace lines and exception stack traces to a log file per client, and does nothing
 * unless Jade reports HTTP tracing as active. Both public methods open the file through getOutput
 * and write one timestamped line; error also writes the stack trace. The file is closed in
 * finally, so each call reopens it in append mode. If opening or writing fails, the same text goes
 * to standard output instead, prefixed with the sender information.
 */
package brisaren.jade.servlet.filter.core;

import brisaren.jade.client.util.JadeDateUtil;
import brisaren.jade.client.util.JadeUtil;
import brisaren.jade.common.Jade;
import brisaren.jade.common.JadeCodingUtil;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;

public final class JadeTraceFilterUtil {
    public static void error(HttpServletRequest request, Throwable error) {
        if (Jade.getInstance().isHttpTraceActive()) {
            PrintStream output = null;
            try {
                output = getOutput(request);
                output.println(JadeDateUtil.getBrisarenFormattedDateTime(new Date()) + " " + error.toString());
                error.printStackTrace(output);
            } catch (Exception e) {
                // The fallback writes no timestamp, and the sender information replaces the file
                // name so the line can still be traced to a client.
                System.out.println(getSenderInformation(request) + " - " + error.toString());
                error.printStackTrace(System.out);
            } finally {
                if (output != null) {
                    try {
                        output.close();
                    } catch (Exception e) {
                        // A failure on close goes to JadeCodingUtil instead of being thrown, so
                        // tracing never raises from finally.
                        JadeCodingUtil.catchException(JadeTraceFilterUtil.class, "trace", e);
                    }
                }
            }
        }
    }

    private static PrintStream getOutput(HttpServletRequest request) throws IOException {
        // The file name is the log directory joined directly with "JadeTraceFilter_" and the
        // sender information, with no separator added. The true argument opens the file in append
        // mode, so earlier traces are kept.
        return new PrintStream(new FileOutputStream(Jade.getInstance().getLogDir() + "JadeTraceFilter_" + getSenderInformation(request), true));
    }

    private static String getSenderInformation(HttpServletRequest request) {
        // Gives currentIP_sessionId_remoteAddress, or just the current IP when the request is
        // null. getSession() creates a session when none exists, so tracing a request can start
        // one.
        return JadeUtil.getCurrentIP() + (request != null ? ("_" + request.getSession().getId() + "_" + request.getRemoteAddr()) : "");
    }

    public static void trace(HttpServletRequest request, String message) {
        if (Jade.getInstance().isHttpTraceActive()) {
            PrintStream output = null;
            try {
                output = getOutput(request);
                output.println(JadeDateUtil.getBrisarenFormattedDateTime(new Date()) + " " + message);
            } catch (Exception e) {
                System.out.println(getSenderInformation(request) + " - " + message);
            } finally {
                if (output != null) {
                    try {
                        output.close();
                    } catch (Exception e) {
                        JadeCodingUtil.catchException(JadeTraceFilterUtil.class, "trace", e);
                    }
                }
            }
        }
    }

    private JadeTraceFilterUtil() {
        super();
    }
}
