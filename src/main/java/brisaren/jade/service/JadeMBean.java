/*
 * Serializable request and reply of a service call: JadeServiceUtil fills one with the target
 * class, the action among string properties and a payload object, and reads the reply back as the
 * same type. Error state is derived from the error text alone, while errorClassName separately
 * tells a business error from a technical one.
 */
package brisaren.jade.service;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Message &eacute;chang&eacute; sur le bus de services: la classe cible, un objet, des propri&eacute;t&eacute;s
 * (dont l'action) et, dans la r&eacute;ponse, l'erreur &eacute;ventuelle.
 * <p>
 * Les accesseurs suivent la forme bean pour le mapping castor (BrisarenMBeanCastorMapping.xml).
 * </p>
 */
public class JadeMBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String error = null;
    private String errorClassName = null;
    /**
     * Transient, so Java serialization does not write it and the copy on the receiving side reads
     * false.
     */
    private transient boolean localCall = false;
    private Object object = null;
    private Map<String, String> properties = new HashMap<String, String>();
    private String targetClassName = null;

    public JadeMBean() {
        super();
    }

    public String getError() {
        return error;
    }

    /**
     * @return la classe de l'erreur m&eacute;tier transmise, ou null pour une erreur technique
     */
    public String getErrorClassName() {
        return errorClassName;
    }

    public Object getObject() {
        return object;
    }

    /**
     * @return les propri&eacute;t&eacute;s du message (utilis&eacute; par le mapping castor)
     */
    public Map<String, String> getProperties() {
        return properties;
    }

    public String getProperty(String key) {
        return properties.get(key);
    }

    public String getTargetClassName() {
        return targetClassName;
    }

    public boolean isError() {
        // Setting only errorClassName does not make a reply an error; only a non-null error text
        // does.
        return error != null;
    }

    /**
     * @return vrai si la cible a &eacute;t&eacute; appel&eacute;e dans la JVM de l'appelant
     */
    public boolean isLocalCall() {
        return localCall;
    }

    public void setError(Exception e) {
        // Stores the exception's toString(), its class name and message; a null exception clears
        // the error.
        setError((e == null) ? null : e.toString());
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setErrorClassName(String errorClassName) {
        this.errorClassName = errorClassName;
    }

    public void setLocalCall(boolean localCall) {
        this.localCall = localCall;
    }

    /**
     * @param object
     *            l'objet du message (utilis&eacute; par le mapping castor)
     */
    public void setObject(Object object) {
        this.object = object;
    }

    public void setProperties(Map<String, String> properties) {
        // The given map is kept as is, not copied, so later changes by the caller show in this
        // message; null becomes an empty map so getProperty and setProperty always have a map to
        // work on.
        this.properties = (properties == null) ? new HashMap<String, String>() : properties;
    }

    public void setProperty(String key, String value) {
        // A null value removes the key, so the map never holds a null value.
        if (value == null) {
            properties.remove(key);
        } else {
            properties.put(key, value);
        }
    }

    public void setTargetClassName(String targetClassName) {
        this.targetClassName = targetClassName;
    }

    public void storeObject(Object object) {
        this.object = object;
    }

    @Override
    public String toString() {
        // The error part is added only when an error is set; the object prints through its own
        // toString.
        return "JadeMBean[target=" + targetClassName + ", properties=" + properties + ", object=" + object
                + (isError() ? ", error=" + error : "") + "]";
    }
}
