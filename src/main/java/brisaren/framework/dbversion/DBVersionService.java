package brisaren.framework.dbversion;

import brisaren.globall.db.BSession;

import java.util.List;

/**
 * The DBVersionService provides access to the version information for the datamodel. <br />
 * It offers the API to read the datamodel version labels stored for an application.
 */
public final class DBVersionService {

    private BSession session = null;

    /**
     * <strong>Constructor</strong>: creates a new instance and link to the given session.
     * 
     * @param aSession session for this version service
     */
    public DBVersionService(final BSession aSession) {
        super();
        session = aSession;
    }

    /**
     * Retrieve all versions that belong to a given application-label. <br />
     * <p>
     * Should the db returns 0 result, this method will return an empty list.
     * 
     * @param anApplicationLabel The app label to look for.
     * @return List of {@link DBVersion} sorted antichronologically.
     * @throws DBVersionRetrievingException In case of db troubles.
     */
    public List getDBVersionsForAppLabel(final String anApplicationLabel) throws DBVersionRetrievingException {
        // A fresh manager for each call, so calls share only the session.
        final DBVersionDataManager dbMan = new DBVersionDataManager();
        dbMan.setSession(session);
        try {
            dbMan.setForAppLabel(anApplicationLabel);
            // A null or blank label loads the versions of every application, newest first.
            dbMan.find();
        } catch (final Exception e) {
            final DBVersionRetrievingException dre = new DBVersionRetrievingException(
                    "Couldn't load DBVersion for appLabel [" + anApplicationLabel + "].");
            // Keeps the original database exception as the cause, while callers only handle the
            // checked exception.
            dre.initCause(e);
            throw dre;
        }
        return dbMan.asDBVersionList();
    }

    /**
     * Retrieve the latest version for the given app-label. <br />
     * <p>
     * Should the retrieve fail for any reason, a DBVersionRetrieveing-exception will be raised.
     * 
     * @param anAppLabel label of the app for we should retrieve the latest version.
     * @return the latest version.
     * @throws DBVersionRetrievingException
     */
    public DBVersion getLatestVersionForApp(final String anAppLabel) throws DBVersionRetrievingException {
        final DBVersionDataManager dbMan = new DBVersionDataManager();
        dbMan.setSession(session);
        try {
            // Only one row is loaded. With the descending EXWHEN order, that row is the latest
            // version.
            dbMan.changeManagerSize(1);
            dbMan.setForAppLabel(anAppLabel);
            dbMan.find();
        } catch (final Exception e) {
            final DBVersionRetrievingException dre = new DBVersionRetrievingException(
                    "Couldn't load latest DBVersion for appLabel [" + anAppLabel + "].");
            dre.initCause(e);
            throw dre;
        }
        try {
            // An empty result makes get(0) throw IndexOutOfBoundsException, which becomes the
            // checked exception, so this method never returns null.
            return ((DBVersionDataMapping) dbMan.get(0)).asDBVersion();
        } catch (final IndexOutOfBoundsException ioobe) {
            final DBVersionRetrievingException dre = new DBVersionRetrievingException("No version found for appLabel "
                    + anAppLabel + ".");
            dre.initCause(ioobe);
            throw dre;
        }
    }

}
