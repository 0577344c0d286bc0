/*
 * Holds a simple model together with a spy string, both set once by the constructor and exposed
 * only through getters.
 */
package brisaren.jade.persistence.util;

import brisaren.jade.persistence.model.JadeSimpleModel;

public final class JadePersistenceListenerModel {

    private JadeSimpleModel simpleModel = null;

    /**
     * Stays null when the constructor is given null, because no check is made.
     */
    private String oldSpy = null;

    public JadePersistenceListenerModel(JadeSimpleModel simpleModel, String oldSpy) {
        this.oldSpy = oldSpy;
        this.simpleModel = simpleModel;
    }

    public String getOldSpy() {
        return oldSpy;
    }

    public JadeSimpleModel getSimpleModel() {
        return simpleModel;
    }
}
