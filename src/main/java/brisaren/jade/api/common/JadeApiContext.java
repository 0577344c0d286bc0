/*
 * Holds a serializable snapshot of a session: UUID, user fields, language, application, a JDBC
 * flag, two name-keyed maps and a business log session. One constructor copies these from a live
 * JadeContext so they can travel inside a call or result message. The map accessors create empty
 * maps on demand, so lookups and puts through them never meet a null map.
 */
package brisaren.jade.api.common;

import brisaren.jade.context.JadeContext;
import brisaren.jade.log.business.JadeBusinessLogSession;
import brisaren.jade.log.business.JadeBusinessLogSessionMemory;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JadeApiContext implements Serializable {
    private static final long serialVersionUID = 1L;

    private String applicationId = null;
    private boolean jdbc = false;
    private String language = null;
    private JadeBusinessLogSession logSession = null;
    /**
     * These start as empty maps, but the copying constructor and the bulk setters replace them
     * with whatever map they are given, null included.
     */
    private Map persistentAttributes = new HashMap();
    private Map persistentObjects = new HashMap();
    private String userEmail = null;
    private String userId = null;
    private String userName = null;
    private List userRoles = null;

    private String uuid = null;

    public JadeApiContext() {
        super();
    }

    /**
     * With a null context, every field keeps its default and logSession stays null. With a
     * context, the log session is always rebuilt in memory: it copies the supplied session's UUID
     * and messages, or starts empty when none is given.
     */
    public JadeApiContext(JadeContext context, JadeBusinessLogSession businessLogSession) {
        super();

        if (context != null) {
            uuid = context.getUUID();

            userId = context.getUserId();
            userName = context.getUserName();
            userEmail = context.getUserEmail();

            language = context.getLanguage();
            applicationId = context.getApplicationId();

            // The maps are kept as the context returns them; a null from the context is later
            // replaced by the lazy getters.
            persistentAttributes = context.getPersistentAttributes();
            persistentObjects = context.getPersistentObjects();

            jdbc = context.isJdbc();

            if (businessLogSession != null) {
                logSession = new JadeBusinessLogSessionMemory(businessLogSession.getUUID(),
                        businessLogSession.getMessages());
            } else {
                logSession = new JadeBusinessLogSessionMemory();
            }
        }
    }

    public final String getApplicationId() {
        return applicationId;
    }

    public final boolean getJdbc() {
        return jdbc;
    }

    public final String getLanguage() {
        return language;
    }

    public final JadeBusinessLogSession getLogSession() {
        return logSession;
    }

    /**
     * A null name returns null without touching the map. The stored value is cast to String, so a
     * non-String placed through the raw map throws ClassCastException here.
     */
    public final String getPersistentAttribute(String name) {
        if (name == null) {
            return null;
        }
        return (String) getPersistentAttributes().get(name);
    }

    /**
     * Creates the map on first access when it is null, so callers can put into the returned map
     * and see the change reflected here.
     */
    public final Map getPersistentAttributes() {
        if (persistentAttributes == null) {
            persistentAttributes = new HashMap();
        }
        return persistentAttributes;
    }

    public final Serializable getPersistentObject(String name) {
        if (name == null) {
            return null;
        }
        return (Serializable) getPersistentObjects().get(name);
    }

    public final Map getPersistentObjects() {
        if (persistentObjects == null) {
            persistentObjects = new HashMap();
        }
        return persistentObjects;
    }

    public final String getUserEmail() {
        return userEmail;
    }

    public final String getUserId() {
        return userId;
    }

    public final String getUserName() {
        return userName;
    }

    public final List getUserRoles() {
        return userRoles;
    }

    public final String getUUID() {
        return uuid;
    }

    public final void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    public final void setJdbc(boolean jdbc) {
        this.jdbc = jdbc;
    }

    public final void setLanguage(String language) {
        this.language = language;
    }

    public final void setLogSession(JadeBusinessLogSession logSession) {
        this.logSession = logSession;
    }

    /**
     * A null name is ignored and a null value deletes the entry. Otherwise any existing entry is
     * removed first and the new value is then put.
     */
    public final void setPersistentAttribute(String name, String value) {
        if (name == null) {
            return;
        }
        if (value == null) {
            getPersistentAttributes().remove(name);
        } else {
            if (getPersistentAttributes().containsKey(name)) {
                getPersistentAttributes().remove(name);
            }
            getPersistentAttributes().put(name, value);
        }
    }

    /**
     * Stores the map exactly as given; a null is tolerated because getPersistentAttributes
     * recreates an empty map.
     */
    public final void setPersistentAttributes(Map attributes) {
        persistentAttributes = attributes;
    }

    public final void setPersistentObject(String name, Serializable object) {
        if (name == null) {
            return;
        }
        if (object == null) {
            getPersistentObjects().remove(name);
        } else {
            if (getPersistentObjects().containsKey(name)) {
                getPersistentObjects().remove(name);
            }
            getPersistentObjects().put(name, object);
        }
    }

    public final void setPersistentObjects(Map objects) {
        persistentObjects = objects;
    }

    public final void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public final void setUserId(String userId) {
        this.userId = userId;
    }

    public final void setUserName(String userName) {
        this.userName = userName;
    }

    public final void setUserRoles(List userRoles) {
        this.userRoles = userRoles;
    }

    /**
     * A null UUID is ignored, so once set, the identifier cannot be cleared through this setter.
     */
    public final void setUUID(String uuid) {
        if (uuid != null) {
            this.uuid = uuid;
        }
    }

}
