/*
 * Keeps every context value in a plain field with a getter and a setter, and copies them in
 * getClone. Each instance draws a random UUID when created, so a clone starts with its own
 * identity, while setUUID can still assign any other. The two persistent maps start empty and are
 * rebuilt on access if a setter made them null.
 */
package brisaren.jade.context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Impl&eacute;mentation standard du contexte; chaque instance re&ccedil;oit un nouveau UUID.
 */
public class JadeContextImplementation implements JadeContext {

    /**
     * Fixed serial version, as the interface extends Serializable; changing it stops older
     * serialized contexts from being read back.
     */
    private static final long serialVersionUID = 1L;

    private String applicationId = null;
    private boolean jdbc = false;
    private String language = null;
    /**
     * Starts as an empty map so the getter can hand out a live map. setPersistentAttributes may
     * still replace it with null, which the getter then repairs.
     */
    private Map persistentAttributes = new HashMap();
    private Map persistentObjects = new HashMap();
    private String userEmail = null;
    private String userId = null;
    private String userName = null;
    private List userRoles = null;
    /**
     * Random UUID for each instance; getClone depends on this, because it never copies the field.
     */
    private String uuid = UUID.randomUUID().toString();

    public JadeContextImplementation() {
        super();
    }

    @Override
    public String getApplicationId() {
        return applicationId;
    }

    @Override
    public JadeContext getClone() {
        JadeContextImplementation clone = new JadeContextImplementation();
        clone.applicationId = applicationId;
        clone.jdbc = jdbc;
        clone.language = language;
        // The maps are read through their getters, so a null field becomes an empty map, on this
        // context as well, instead of failing in the HashMap constructor. The copies are shallow:
        // keys and values stay shared with the original.
        clone.persistentAttributes = new HashMap(getPersistentAttributes());
        clone.persistentObjects = new HashMap(getPersistentObjects());
        clone.userEmail = userEmail;
        clone.userId = userId;
        clone.userName = userName;
        // Roles get a list of their own, so changing the clone's list leaves the original
        // untouched; null stays null.
        clone.userRoles = (userRoles == null) ? null : new ArrayList(userRoles);
        return clone;
    }

    @Override
    public String getLanguage() {
        return language;
    }

    @Override
    public Map getPersistentAttributes() {
        // Returns the live map, not a copy, so changes made by the caller land in this context.
        if (persistentAttributes == null) {
            persistentAttributes = new HashMap();
        }
        return persistentAttributes;
    }

    @Override
    public Map getPersistentObjects() {
        if (persistentObjects == null) {
            persistentObjects = new HashMap();
        }
        return persistentObjects;
    }

    @Override
    public String getUserEmail() {
        return userEmail;
    }

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public String getUserName() {
        return userName;
    }

    @Override
    public List getUserRoles() {
        return userRoles;
    }

    @Override
    public String getUUID() {
        return uuid;
    }

    @Override
    public boolean isJdbc() {
        return jdbc;
    }

    @Override
    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    @Override
    public void setJdbc(boolean jdbc) {
        this.jdbc = jdbc;
    }

    @Override
    public void setLanguage(String language) {
        this.language = language;
    }

    @Override
    public void setPersistentAttributes(Map attributes) {
        // Keeps the caller's map itself, so later changes to it show up in this context. null is
        // accepted and replaced by an empty map on the next get.
        persistentAttributes = attributes;
    }

    @Override
    public void setPersistentObjects(Map objects) {
        persistentObjects = objects;
    }

    @Override
    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    @Override
    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    public void setUserRoles(List roles) {
        userRoles = roles;
    }

    @Override
    public void setUUID(String uuid) {
        this.uuid = uuid;
    }
}
