/*
 * Records a user notification from static helpers by running the notification service inside a
 * separate, freshly activated JDBC context. addError, addInfo and addWarn only fix the severity
 * and pass through to add. add clones the thread's current context, activates it under the shared
 * singleton, asks the service to persist the notification and commits. The context is always
 * deactivated in a finally block. Failures are printed and swallowed, so callers never receive an
 * exception.
 */
package ch.brisaren.jade.notification;

import ch.brisaren.jade.JadeBusinessServiceLocator;

import brisaren.jade.context.JadeContext;
import brisaren.jade.context.JadeThread;
import brisaren.jade.context.JadeThreadActivator;
import brisaren.jade.service.provider.application.util.JadeApplicationServiceNotAvailableException;

import java.sql.SQLException;

public class JadeNotification {
    /**
     * Single shared instance used as the owner key when starting and stopping the JDBC context, so
     * both calls must pass this same object.
     */
    private static JadeNotification instance = new JadeNotification();

    private static void add(String title, String message, JadeNotificationEnum type, String application) {
        try {

            // The notification is persisted in a cloned context used as a JDBC transaction,
            // which is committed once the notification has been added.
            JadeContext context = JadeThread.currentContext().getClone();
            JadeThread.storeTemporaryObject("bsession", JadeThread.getTemporaryObject("bsession"));

            JadeThreadActivator.startUsingJdbcContext(instance, context);

            JadeBusinessServiceLocator.getJadeNotificationService().add(title, message, type, application);
            JadeThread.commitSession(); // Because our context is a transaction.

        } catch (SQLException e) {
            e.printStackTrace();
            return;
        } catch (JadeApplicationServiceNotAvailableException e) {
            e.printStackTrace();
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        } finally {

            JadeThreadActivator.stopUsingContext(instance);
        }

    }

    public static void addError(String title, String message, String application) {
        add(title, message, JadeNotificationEnum.ERROR, application);
    }

    public static void addInfo(String title, String message, String application) {
        add(title, message, JadeNotificationEnum.INFO, application);
    }

    public static void addWarn(String title, String message, String application) {
        add(title, message, JadeNotificationEnum.WARN, application);
    }

    public static JadeNotification getInstance() {
        return instance;
    }
}
