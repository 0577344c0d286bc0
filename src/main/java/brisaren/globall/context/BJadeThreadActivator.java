/*
 * Binds a Jade thread context to the current thread for as long as a BTransaction's JDBC
 * connection uses it, and releases it again. startUsingContext builds a JadeContext from the
 * transaction's session, wraps it with the connection in a BJadeThreadContext, gives it a business
 * log session, records the connection as temporary owner and stores it in the
 * JadeThreadContextPool. stopUsingContext undoes those steps only when it is given the same
 * connection object that is recorded as owner. Calls should therefore be paired on the same
 * transaction. The static verbose flag gates every info log and is shared by all threads.
 */
package brisaren.globall.context;

import brisaren.globall.context.exception.BJadeMultipleJdbcConnectionInSameThreadException;
import brisaren.globall.db.BSession;
import brisaren.globall.db.BTransaction;
import brisaren.jade.common.Jade;
import brisaren.jade.context.JadeContext;
import brisaren.jade.context.JadeContextImplementation;
import brisaren.jade.context.JadeThread;
import brisaren.jade.context.JadeThreadContextPool;
import brisaren.jade.log.JadeLogger;
import brisaren.jade.log.business.JadeBusinessLogger;

import java.sql.Connection;
import java.sql.SQLException;

public final class BJadeThreadActivator {
    static {
        // Obtains the Jade singleton when this class is loaded, before any context is built.
        Jade.getInstance();
    }

    /**
     * With a null session the context is returned with none of the application, language or user
     * fields set.
     */
    private static JadeContext initContext(BSession session) {
        JadeContextImplementation ctxtImpl = new JadeContextImplementation();

        if (session != null) {
            ctxtImpl.setApplicationId(session.getApplicationId());
            ctxtImpl.setLanguage(session.getIdLangueISO());
            ctxtImpl.setUserEmail(session.getUserEMail());
            ctxtImpl.setUserId(session.getUserId());
            ctxtImpl.setUserName(session.getUserName());
        }

        return ctxtImpl;
    }

    /**
     * Static, so setting it switches the logging on or off for every thread at once.
     */
    private static boolean verbose = false;

    public static boolean isVerbose() {
        return verbose;
    }

    public static void setVerbose(boolean verbose) {
        BJadeThreadActivator.verbose = verbose;
    }
 
    public static void startUsingContext(BTransaction transaction)
            throws SQLException, BJadeMultipleJdbcConnectionInSameThreadException {
        if (transaction == null) {
            // A null transaction passes a null connection, which the private overload returns on
            // at once, so no context is bound.
            startUsingContext(initContext(null), null);
        } else {
            startUsingContext(initContext(transaction.getSession()), transaction.getConnection());
        }
    }

    private static void startUsingContext(JadeContext context, Connection jdbcConnection) throws SQLException,
            BJadeMultipleJdbcConnectionInSameThreadException {

        if (BJadeThreadActivator.isVerbose())
            JadeLogger.info(BJadeThreadActivator.class, "asked to start using context by: " + jdbcConnection);

        // A missing or closed connection makes the call a silent no-op, with no exception and no
        // context.
        if (jdbcConnection == null) {
            if (BJadeThreadActivator.isVerbose())
                JadeLogger.info(BJadeThreadActivator.class,
                        "No JDBC connection defined, unable to start using context on globall framework!");

            return;
        }

        if (jdbcConnection.isClosed()) {
            if (BJadeThreadActivator.isVerbose())
                JadeLogger.info(BJadeThreadActivator.class,
                        "JDBC connection is closed, unable to start using context on globall framework!");

            return;
        }
 
        // A new context is only built when the thread has none yet.
        if (JadeThread.currentContext() == null) {
            if (BJadeThreadActivator.isVerbose())
                JadeLogger.info(BJadeThreadActivator.class, "no current context");

            BJadeThreadContext currentContext = new BJadeThreadContext(context, jdbcConnection);

            // If the new context already carries a log session UUID that the log adapter cannot
            // find, that UUID is removed and cleared, leaving the context with no log session; a
            // UUID the adapter does know is kept.
            if (currentContext.getBusinessLogSessionUUID() != null) {
                if (JadeBusinessLogger.getInstance().getLogAdapter()
                        .getLogSession(currentContext.getBusinessLogSessionUUID()) == null) {
                    JadeBusinessLogger.getInstance().getLogAdapter()
                            .removeLogSession(currentContext.getBusinessLogSessionUUID());
                    currentContext.setBusinessLogSessionUUID(null);

                    if (BJadeThreadActivator.isVerbose())
                        JadeLogger.info(BJadeThreadActivator.class, "log session created");
                } else {
                    if (BJadeThreadActivator.isVerbose())
                        JadeLogger.info(BJadeThreadActivator.class, "log session not created");
                }

            } else {
                // Otherwise a fresh log session is created and its UUID is stored in the context.
                currentContext.setBusinessLogSessionUUID(JadeBusinessLogger.getInstance().getLogAdapter()
                        .createLogSession().getUUID());

                if (BJadeThreadActivator.isVerbose())
                    JadeLogger.info(BJadeThreadActivator.class,
                            "current context business log UUID is: " + currentContext.getBusinessLogSessionUUID());
            }

            // The owner recorded here is what stopUsingContext compares against, by reference.
            currentContext.setTemporaryOwner(jdbcConnection);

            if (BJadeThreadActivator.isVerbose())
                JadeLogger.info(BJadeThreadActivator.class, "current context owner set to: " + jdbcConnection);

            // The context is stored only after its owner and log session are set, so it is never
            // registered half-built.
            JadeThreadContextPool.getInstance().storeCurrentContext(currentContext);

            if (BJadeThreadActivator.isVerbose())
                JadeLogger.info(BJadeThreadActivator.class,
                        "current context stored in used contexts: " + currentContext.getUUID());
        } else {
            // When a context exists, equals decides: a different connection throws, and the same
            // connection leaves the existing context untouched, so a repeated start on one
            // connection changes nothing.
            if (!jdbcConnection.equals(JadeThread.currentJdbcConnection())) {
                throw new BJadeMultipleJdbcConnectionInSameThreadException(
                        "context already exists in current thread, but with another jdbc connection that the one that should be used in the thread context creation!");
            } else {
                if (BJadeThreadActivator.isVerbose())
                    JadeLogger.info(BJadeThreadActivator.class, "no context");
            }
        }
    }
    
    /**
     * The transaction must not be null, because getConnection is called on it directly.
     */
    public static JadeContext stopUsingContext(BTransaction transaction) {
        return BJadeThreadActivator.stopUsingContext(transaction.getConnection());
    }

    private static JadeContext stopUsingContext(Connection jdbcConnection) {
        if (BJadeThreadActivator.isVerbose())
            JadeLogger.info(BJadeThreadActivator.class, "asked to stop using context allocated by: " + jdbcConnection);

        // The cast assumes any context in the thread is a BJadeThreadContext.
        BJadeThreadContext currentContext = (BJadeThreadContext) JadeThread.currentContext();

        if (currentContext != null) {
            if (BJadeThreadActivator.isVerbose())
                JadeLogger.info(BJadeThreadActivator.class, "current context found: " + currentContext.getUUID());

            if (BJadeThreadActivator.isVerbose())
                JadeLogger.info(BJadeThreadActivator.class, "owner of current context is: "
                        + currentContext.getTemporaryOwner());

            // Identity is compared here, not equals as in startUsingContext, so only the exact
            // owning connection object releases the context.
            if (currentContext.getTemporaryOwner() == jdbcConnection) {
                if (BJadeThreadActivator.isVerbose())
                    JadeLogger.info(BJadeThreadActivator.class, "caller is the owner of the current context");

                // The teardown order is: drop the log session, clear the temporary objects, clear
                // the owner, and only then remove the context from the pool.
                JadeBusinessLogger.getInstance().getLogAdapter()
                        .removeLogSession(currentContext.getBusinessLogSessionUUID());

                if (BJadeThreadActivator.isVerbose())
                    JadeLogger.info(BJadeThreadActivator.class, "log session removed");

                currentContext.getTemporaryObjectsToCloseContext().clear();

                if (BJadeThreadActivator.isVerbose())
                    JadeLogger.info(BJadeThreadActivator.class, "temporary objects list cleared");

                currentContext.setTemporaryOwner(null);

                if (BJadeThreadActivator.isVerbose())
                    JadeLogger.info(BJadeThreadActivator.class, "temporary owner set to null");

                currentContext = (BJadeThreadContext) JadeThreadContextPool.getInstance().removeCurrentContext();

                if (BJadeThreadActivator.isVerbose())
                    JadeLogger.info(BJadeThreadActivator.class,
                            "context removed from used contexts: " + currentContext.getUUID());

                // The caller gets back the wrapped JadeContext, not the thread context itself.
                return currentContext.getContext();
            } else {
                if (BJadeThreadActivator.isVerbose())
                    JadeLogger.info(BJadeThreadActivator.class, "caller is not owner of current context");
            }
        } else {
            if (BJadeThreadActivator.isVerbose())
                JadeLogger.info(BJadeThreadActivator.class, "no current context");
        }

        // Null means that nothing was released: either there was no context, or the caller is not
        // its owner.
        return null;
    }

    private BJadeThreadActivator() {
    }
}
