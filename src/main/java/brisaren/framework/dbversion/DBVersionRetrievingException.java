package brisaren.framework.dbversion;

/**
 * Some exception that can occur while accessing the db for a dbversion.
 */
public final class DBVersionRetrievingException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * For instantiation by its friends.
     * 
     * @param aMessage Exception message
     */
    DBVersionRetrievingException(final String aMessage) {
        // Only package classes create it. The database cause is attached afterwards with
        // initCause.
        super(aMessage);
    }
}
