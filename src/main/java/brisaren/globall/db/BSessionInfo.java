package brisaren.globall.db;

import brisaren.jade.client.util.JadeClassUtil;

import java.io.Serializable;

/**
 * Cette classe a pour but de joindre en une seule les information de la session suivante:
 * - l'application de la session,
 * - le code de l'utilisateur de la session,
 * - l'id global langue de la session et son code ISO.
 */
public final class BSessionInfo implements Serializable {
    /**
     * Sent with submitted jobs as the runnable property "BSessionInfo". BSessionUtil.createSession
     * rebuilds a session from it, using only application and userId.
     */
    private static final long serialVersionUID = 1L;
    private String application = null;
    private String languageId = null;
    private String languageISO = null;
    private String userId = null;

    /**
     * The public no-argument constructor and the setters allow the object to be filled field by
     * field.
     */
    public BSessionInfo() {
        super();
    }

    protected BSessionInfo(String application, String userId, String languageISO) {
        // Derives the one-letter language id from the ISO code: "de" gives "D", a blank code gives
        // "F" and an unknown code gives null.
        this(application, userId, BSessionUtil.convertLanguageToBrisarenId(languageISO), languageISO);
    }

    protected BSessionInfo(String application, String userId, String languageId, String languageISO) {
        super();

        this.application = application;
        this.userId = userId;
        this.languageId = languageId;
        this.languageISO = languageISO;
    }

    public String getApplication() {
        return application;
    }

    public String getLanguageId() {
        return languageId;
    }

    public String getLanguageISO() {
        return languageISO;
    }

    public String getUserId() {
        return userId;
    }

    public void setApplication(String application) {
        this.application = application;
    }

    public void setLanguageId(String languageId) {
        this.languageId = languageId;
    }

    public void setLanguageISO(String languageISO) {
        this.languageISO = languageISO;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        // languageId is left out; only application, user and ISO language are shown.
        return JadeClassUtil.getBaseClassName(getClass()) + "(application=" + getApplication() + ", userId="
                + getUserId() + ", languageISO=" + getLanguageISO() + ")";
    }

}
