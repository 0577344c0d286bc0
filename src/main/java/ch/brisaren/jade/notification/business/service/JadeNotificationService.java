package ch.brisaren.jade.notification.business.service;

import ch.brisaren.jade.notification.JadeNotificationEnum;
import ch.brisaren.jade.notification.NotificationException;
import ch.brisaren.jade.notification.SimpleNotification;

import brisaren.jade.exception.JadePersistenceException;
import brisaren.jade.service.provider.application.JadeApplicationService;

import java.util.List;

/**
 * Notifications are keyed by the user id of the session bound to the current thread. add without
 * an application leaves it null, and findByUserSession hands each notification out at most once.
 */
public interface JadeNotificationService extends JadeApplicationService {

    /**
     * Ajoute une notification à la session utilisateur courant
     * 
     * @param title
     * @param message
     * @param type
     *            : ERROR, INFO or WARN
     */
    public SimpleNotification add(String title, String message, JadeNotificationEnum type);

    /**
     * Ajoute une notification à la session utilisateur
     * 
     * @param title
     * @param message
     * @param type
     *            : ERROR, INFO or WARN
     * @param application
     *            : nom de l'application
     */
    public SimpleNotification add(String title, String message, JadeNotificationEnum type, String application);

    /**
     * Recherche les notifications de l'utilisateur de la session courante et les supprime
     * 
     * @throws NotificationException
     * @throws JadePersistenceException
     */
    public List<SimpleNotification> findByUserSession() throws NotificationException, JadePersistenceException;
}
