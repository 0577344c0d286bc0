/*
 * Starts the runtime and binds a JDBC thread context for application FX, user admin and language
 * fr to the current thread. open and close take the same caller object, since both activator calls
 * receive it, so tests call them in pairs from setup and teardown.
 */
package ch.brisaren.jade;

import brisaren.jade.common.Jade;
import brisaren.jade.context.JadeContextImplementation;
import brisaren.jade.context.JadeThreadActivator;

/**
 * Starts the runtime from the shipped brisaren.xml and opens a JDBC thread context for the FX user "admin" (the
 * database must be loaded by .ci/db.sh).
 */
public final class JadeTestContext {

    public static void open(Object caller) throws Exception {
        Jade.getInstance();
        JadeContextImplementation context = new JadeContextImplementation();
        context.setApplicationId("FX");
        context.setUserId("admin");
        context.setLanguage("fr");
        JadeThreadActivator.startUsingJdbcContext(caller, context);
    }

    public static void close(Object caller) {
        JadeThreadActivator.stopUsingContext(caller);
    }

    /**
     * Not instantiable; only the static methods are used.
     */
    private JadeTestContext() {
    }
}
