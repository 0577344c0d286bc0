/*
 * Stores and hands out per-user notifications through JadePersistenceManager. add builds a
 * SimpleNotification from its arguments plus the user id of the session bound to the current
 * thread, then persists it. findByUserSession loads every notification of that same user and then
 * deletes them by the same criteria, so each notification is handed out once. The remaining public
 * methods are thin CRUD wrappers that reject a null argument with a NotificationException before
 * delegating.
 */
package ch.brisaren.jade.notification.businessimpl.service;

import ch.brisaren.jade.notification.JadeNotificationEnum;
import ch.brisaren.jade.notification.NotificationException;
import ch.brisaren.jade.notification.SimpleNotification;
import ch.brisaren.jade.notification.SimpleNotificationSearch;
import ch.brisaren.jade.notification.business.service.JadeNotificationService;

import brisaren.globall.db.BSession;
import brisaren.globall.db.BSessionUtil;
import brisaren.jade.exception.JadePersistenceException;
import brisaren.jade.log.JadeLogger;
import brisaren.jade.persistence.JadePersistenceManager;
import brisaren.jade.persistence.model.JadeAbstractModel;

import java.util.LinkedList;
import java.util.List;

public class JadeNotificationServiceImpl implements JadeNotificationService {
    public static final String NOTIFICATION_JADE_LIKE_GROWL = "notificationJadeForGrowl";

    @Override
    public SimpleNotification add(String title, String message, JadeNotificationEnum type) {
        // Application is left null when the caller names none.
        return add(title, message, type, null);
    }

    @Override
    public SimpleNotification add(String title, String message, JadeNotificationEnum type, String application) {
        // The target user is whoever owns the session bound to the calling thread, so this must
        // run where such a session exists.
        BSession session = BSessionUtil.getSessionFromThreadContext();

        SimpleNotification notification = new SimpleNotification();

        notification.setApplication(application);
        notification.setUserId(session.getUserId());
        notification.setText(message);
        notification.setTitle(title);
        notification.setType(type);

        // Persistence failures are printed and not rethrown. The object built above is returned
        // either way, and the value returned by create is not kept.
        try {
            create(notification);
        } catch (NotificationException e) {
            e.printStackTrace();
        } catch (JadePersistenceException e) {
            e.printStackTrace();
        }

        return notification;
    }

    /**
     * Returns the number of records matching the search without loading them.
     */
    public int count(SimpleNotificationSearch search) throws NotificationException, JadePersistenceException {
        if (search == null) {
            throw new NotificationException("Unable to count search, the model passed is null!");
        }

        return JadePersistenceManager.count(search);
    }

    private SimpleNotification create(SimpleNotification simpleNotification) throws NotificationException,
            JadePersistenceException {

        if (simpleNotification == null) {
            throw new NotificationException("Unable to create simpleNotification, the model passed is null!");
        }

        return (SimpleNotification) JadePersistenceManager.add(simpleNotification);
    }

    public SimpleNotification delete(SimpleNotification simpleNotification) throws NotificationException,
            JadePersistenceException {

        if (simpleNotification == null) {
            throw new NotificationException("Unable to delete simpleNotification, the model passed is null!");
        }

        return (SimpleNotification) JadePersistenceManager.delete(simpleNotification);
    }

    /**
     * Deletes every record matching the search criteria in one call and returns the count reported
     * by the persistence manager. With only a user id set, that is all of that user's
     * notifications.
     */
    private int delete(SimpleNotificationSearch search) throws NotificationException, JadePersistenceException {

        if (search == null) {
            throw new NotificationException("Unable to delete simpleNotification, the model passed is null!");
        }

        return JadePersistenceManager.delete(search);
    }

    /**
     * Reads, then deletes. Results are copied into a new list before the delete runs. The delete
     * reuses the same search object, so the criteria used for reading decide what is removed.
     * Failures of either step are logged rather than thrown.
     */
    private List<SimpleNotification> findByUserAndDelete(String userId) {
        SimpleNotificationSearch search = new SimpleNotificationSearch();

        search.setForUserID(userId);

        try {
            search = search(search);
        } catch (NotificationException e) {
            JadeLogger.error(this, e);
        } catch (JadePersistenceException e) {
            JadeLogger.error(this, e);
        }

        List<SimpleNotification> list = new LinkedList<SimpleNotification>();

        for (JadeAbstractModel model : search.getSearchResults()) {
            SimpleNotification notification = (SimpleNotification) model;

            list.add(notification);
        }
        try {
            delete(search);
        } catch (NotificationException e) {
            e.printStackTrace();
            JadeLogger.error(this, e);
        } catch (JadePersistenceException e) {
            e.printStackTrace();
            JadeLogger.error(this, e);
        }

        return list;
    }

    @Override
    public List<SimpleNotification> findByUserSession() {
        BSession session = BSessionUtil.getSessionFromThreadContext();

        List<SimpleNotification> notifications = null;

        notifications = findByUserAndDelete(session.getUserId());

        return notifications;
    }

    /**
     * Builds an empty model carrying only the id and lets the persistence manager fill in the
     * rest.
     */
    public SimpleNotification read(String id) throws NotificationException, JadePersistenceException {

        if (id == null) {
            throw new NotificationException("Unable to read SimpleNotificatione, the model passed is null!");
        }

        SimpleNotification simpleEntite = new SimpleNotification();
        simpleEntite.setId(id);

        return (SimpleNotification) JadePersistenceManager.read(simpleEntite);
    }

    public SimpleNotificationSearch search(SimpleNotificationSearch simpleNotificationSearch)
            throws NotificationException, JadePersistenceException {

        if (simpleNotificationSearch == null) {
            throw new NotificationException("Unable to search simpleNotificationSearch, the model passed is null!");
        }

        return (SimpleNotificationSearch) JadePersistenceManager.search(simpleNotificationSearch);
    }

    public SimpleNotification update(SimpleNotification simpleEntite) throws NotificationException,
            JadePersistenceException {

        if (simpleEntite == null) {
            throw new NotificationException("Unable to update simpleEntite, the model passed is null!");
        }

        return (SimpleNotification) JadePersistenceManager.update(simpleEntite);
    }
}
