/*
 * Holds the application and logger that every right manager needs; init fills them and subclasses
 * read them through the protected getters.
 */
package brisaren.framework.security;

import brisaren.framework.util.log.FWLogIt;
import brisaren.globall.db.BApplication;

/**
 * Abstract class used to provide implementation for common operation for all
 * security right managers.
 * 
 * @see FWSecurityRightManagerInterface
 */
public abstract class FWSecurityRightManagerAbstract implements FWSecurityRightManagerInterface {

    /**
     * Null until init runs, so getApplication returns null before then.
     */
    private BApplication application = null;

    /**
     * A default logger so getLog never returns null, even before init or when init receives a null
     * logger.
     */
    private FWLogIt log = new FWLogIt();

    protected FWSecurityRightManagerAbstract() throws FWSecurityRightException {

    }

    protected BApplication getApplication() {
        return application;
    }

    protected FWLogIt getLog() {
        return log;
    }

    /**
     * Initialize the right manager.
     * 
     * @param newApplication
     *            Valid non-null user application.
     * @param newLog
     *            Valid logger.
     * @exception FWSecurityRightException
     *                Mainly used to wrap and report all exception occurring in
     *                this method.
     */
    @Override
    public void init(BApplication newApplication, FWLogIt newLog) throws FWSecurityRightException {
        // The application is stored without a null check, while a null logger keeps the current
        // one.
        application = newApplication;
        if (newLog != null) {
            log = newLog;
        }
    }

}
