/*
 * Persistence model for one stored notification: its title, text, severity, target user and
 * optional application name. getId and setId are the framework's generic identifier accessors.
 * They read and write the same idNotification field as getIdNotification and setIdNotification, so
 * either pair can be used and both always agree.
 */
package ch.brisaren.jade.notification;

import brisaren.jade.persistence.model.JadeSimpleModel;

public class SimpleNotification extends JadeSimpleModel {

    private String application = null;
    private String idNotification = null;
    private String text = null;
    private String title = null;
    /**
     * Severity, filled from the enum value passed to the service's add.
     */
    private JadeNotificationEnum type = null;
    private String userId = null;

    public String getApplication() {
        return application;
    }

    /**
     * Generic key used by the persistence layer; aliases idNotification.
     */
    @Override
    public String getId() {
        return idNotification;
    }

    public String getIdNotification() {
        return idNotification;
    }

    public String getText() {
        return text;
    }

    public String getTitle() {
        return title;
    }

    public JadeNotificationEnum getType() {
        return type;
    }

    public String getUserId() {
        return userId;
    }

    public void setApplication(String application) {
        this.application = application;
    }

    @Override
    public void setId(String id) {
        idNotification = id;
    }

    public void setIdNotification(String idNotification) {
        this.idNotification = idNotification;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(JadeNotificationEnum type) {
        this.type = type;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

}
