/*
 * Registers the framework application under the fixed name "FRAMEWORK"; beyond that constructor,
 * the class adds no behaviour of its own.
 */
package brisaren.framework.application;

import brisaren.globall.db.BApplication;

/**
 * L'application FRAMEWORK, que le système enregistre avant toute autre: sa session anonyme sert aux paramètres et
 * aux codes système communs.
 */
public final class FWApplication extends BApplication {
    private static final long serialVersionUID = 1L;

    public FWApplication() throws Exception {
        super("FRAMEWORK");
    }
}
