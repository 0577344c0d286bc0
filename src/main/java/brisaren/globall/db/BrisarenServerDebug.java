package brisaren.globall.db;

import brisaren.jade.common.JadeCodingUtil;

import java.io.OutputStream;
import java.io.PrintStream;

public final class BrisarenServerDebug {

    public static void main(String args[]) {

        try {
            BSession session = new BSession("FRAMEWORK");
            session.connect("debuguser", "PASSWORD_PLACEHOLDER");
        } catch (Exception e) {
            // Connection errors are logged and not rethrown.
            JadeCodingUtil.catchException(null, "main", e);
        }
        printInfo(null, System.out);
    }

    public static void printInfo(String option, OutputStream stream) {
        PrintStream out = new PrintStream(stream);
        // This fails if BrisarenServer has no current system. The PrintStream is not closed, so the
        // caller's stream stays open.
        out.println(BrisarenServer.getCurrentSystem().getSystemStatus());
    }

    private BrisarenServerDebug() {
        // no other instances of this class
    }
}
