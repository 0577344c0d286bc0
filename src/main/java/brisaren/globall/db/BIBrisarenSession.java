package brisaren.globall.db;

import brisaren.globall.api.BISession;

/**
 * 
 * 
 *         Liste des méthodes de sessions spécifiques à Brisaren.
 */
interface BIBrisarenSession extends BISession {

    /**
     * Brisaren addition to BISession: returns the session's BApplication. The lookup may throw.
     */
    public abstract BApplication getApplication() throws Exception;
}
