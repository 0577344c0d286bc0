/*
 * Serializable wrapper around one object; get and getObject read, store and setObject write, the
 * same field, so either pair can be used.
 */
package brisaren.jade.service;

import java.io.Serializable;

/**
 * Enveloppe d'un objet quelconque (r&eacute;sultat d'un appel d'API), mapp&eacute;e par castor avec son type.
 */
public class JadeTypedMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Null until set; Java serialization of the wrapper fails unless the stored object is
     * serializable too.
     */
    private Object object = null;

    public JadeTypedMessage() {
        super();
    }

    public Object get() {
        return object;
    }

    /**
     * @return l'objet (utilis&eacute; par le mapping castor)
     */
    public Object getObject() {
        return object;
    }

    /**
     * @param object
     *            l'objet (utilis&eacute; par le mapping castor)
     */
    public void setObject(Object object) {
        this.object = object;
    }

    public void store(Object object) {
        this.object = object;
    }
}
