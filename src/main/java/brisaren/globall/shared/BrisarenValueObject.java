/*
 * Serializable data carrier passed between client and session: an id, a map of string parameters
 * describing how to handle the object, and a map of arbitrary properties holding its data.
 * Equality and hash code depend on the id alone, so two objects with the same id are equal
 * whatever their maps hold. The setters catch any exception and hand it to
 * JadeCodingUtil.catchException instead of throwing.
 */
package brisaren.globall.shared;

import brisaren.jade.common.JadeCodingUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class BrisarenValueObject implements Serializable {

    public static final String PARAMETER_IMPLEMENTATION_CLASS_NAME = "implementationClassName";
    public static final String PARAMETER_METHODS_TO_LOAD = "methodsToLoad";
    public static final String PARAMETER_NEW = "new";
    public static final String PROPERTY_LAST_MODIFIED_DATE = "lastModifiedDate";
    public static final String PROPERTY_LAST_MODIFIED_TIME = "lastModifiedTime";
    public static final String PROPERTY_LAST_MODIFIED_USER = "lastModifiedUser";
    public static final long serialVersionUID = 1L;
    private String id = "";
    /**
     * Parameters steer handling, such as the implementation class name and the new flag, and hold
     * strings only.
     */
    private HashMap<String, String> parameters = new HashMap<String, String>();
    private HashMap<String, Object> properties = new HashMap<String, Object>();

    /**
     * Every new instance carries new=true; the implementation class name is stored only when not
     * null.
     */
    public BrisarenValueObject(String implementationClassName) {
        if (implementationClassName != null) {
            setParameter(PARAMETER_IMPLEMENTATION_CLASS_NAME, implementationClassName);
        }

        setParameter(PARAMETER_NEW, "true");
    }

    /**
     * Compares ids only; a subclass instance with the same id also counts as equal.
     */
    public final boolean equals(Object obj) {
        return (obj instanceof BrisarenValueObject) && getId().equals(((BrisarenValueObject) obj).getId());
    }

    public final String getId() {
        return id;
    }

    /**
     * Each last-modified getter casts the stored property to String, so those keys must hold
     * strings or a ClassCastException follows.
     */
    public final String getLastModifiedDate() {
        return (String) getProperty(PROPERTY_LAST_MODIFIED_DATE);
    }

    public final String getLastModifiedTime() {
        return (String) getProperty(PROPERTY_LAST_MODIFIED_TIME);
    }

    public final String getLastModifiedUser() {
        return (String) getProperty(PROPERTY_LAST_MODIFIED_USER);
    }

    public final String getParameter(String parameterName) {
        try {
            return getParameters().get(parameterName);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Lines come out in HashMap iteration order, not the order the parameters were set.
     */
    public final String getParameterList() {
        StringBuffer buffer = new StringBuffer("----------------------------\n"
                + "BrisarenValueObject parameters:\n");
        Iterator<Map.Entry<String, String>> iter = getParameters().entrySet().iterator();
        Map.Entry<String, String> entry = null;

        while (iter.hasNext()) {
            entry = iter.next();
            buffer.append(entry.getKey() + "=" + entry.getValue() + "\n");
        }

        buffer.append("----------------------------");

        return buffer.toString();
    }

    public final HashMap<String, String> getParameters() {
        return parameters;
    }

    public final HashMap<String, Object> getProperties() {
        return properties;
    }

    public final Object getProperty(String propertyName) {
        try {
            return getProperties().get(propertyName);
        } catch (Exception e) {
            return null;
        }
    }

    public final String getPropertyList() {
        StringBuffer buffer = new StringBuffer("----------------------------\n"
                + "BrisarenValueObject properties:\n");
        Iterator<Map.Entry<String, Object>> iter = properties.entrySet().iterator();
        Map.Entry<String, Object> entry = null;

        while (iter.hasNext()) {
            entry = iter.next();
            buffer.append("  " + entry.getKey() + "=" + ((entry.getValue() == null) ? "null" : entry.getValue().toString())
                    + "\n");
        }

        buffer.append("----------------------------");

        return buffer.toString();
    }

    public final int hashCode() {
        return getId().hashCode();
    }

    /**
     * When no new parameter exists, getParameter returns null, equals throws NullPointerException
     * and the catch answers true; so only the exact text true or absence counts as new, while
     * false gives false.
     */
    public final boolean isNew() {
        try {
            return getParameter(PARAMETER_NEW).equals("true");
        } catch (Exception e) {
            return true;
        }
    }

    public final void setId(String id) {
        this.id = id;
    }

    /**
     * Any earlier value for the name is dropped before the new one is stored, so each name holds
     * at most one value.
     */
    public final void setParameter(String parameterName, String parameterValue) {
        try {
            if (getParameters().containsKey(parameterName)) {
                getParameters().remove(parameterName);
            }

            getParameters().put(parameterName, parameterValue);
        } catch (Exception e) {
            JadeCodingUtil.catchException(this, "setParameter(String, String)", e);
        }
    }

    /**
     * The int is boxed to an Integer in the properties map.
     */
    public final void setProperty(String propertyName, int propertyValue) {
        try {
            if (getProperties().containsKey(propertyName)) {
                getProperties().remove(propertyName);
            }

            getProperties().put(propertyName, propertyValue);
        } catch (Exception e) {
            JadeCodingUtil.catchException(this, "setProperty(String, int)", e);
        }
    }

    public final void setProperty(String propertyName, Object propertyValue) {
        try {
            if (getProperties().containsKey(propertyName)) {
                getProperties().remove(propertyName);
            }

            getProperties().put(propertyName, propertyValue);
        } catch (Exception e) {
            JadeCodingUtil.catchException(this, "setProperty(String, Object)", e);
        }
    }

    /**
     * Prints only the id, which is what BrisarenActionInfo shows for its value object.
     */
    public final String toString() {
        return getId();
    }

}
