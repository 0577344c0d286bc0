/*
 * Search criteria for stored notifications, filtering by user, application and type.
 * whichModelClass tells the persistence layer to build SimpleNotification results.
 */
package ch.brisaren.jade.notification;

import brisaren.jade.persistence.model.JadeSearchSimpleModel;

public class SimpleNotificationSearch extends JadeSearchSimpleModel {

    private String forApplication = null;
    private String forType = null;
    /**
     * The only criterion the notification service sets, which it uses both to find and to delete
     * one user's notifications.
     */
    private String forUserID = null;

    public String getForApplication() {
        return forApplication;
    }

    public String getForType() {
        return forType;
    }

    public String getForUserID() {
        return forUserID;
    }

    public void setForApplication(String forApplication) {
        this.forApplication = forApplication;
    }

    public void setForType(String forType) {
        this.forType = forType;
    }

    public void setForUserID(String forUserID) {
        this.forUserID = forUserID;
    }

    @Override
    public Class<SimpleNotification> whichModelClass() {
        return SimpleNotification.class;
    }

}
