package brisaren.framework.security;

import brisaren.framework.util.log.FWLogIt;
import brisaren.globall.db.BApplication;
import brisaren.globall.db.BSession;
import brisaren.jade.admin.user.bean.JadeUser;

/**
 * Interface used to provide a security management for the login operation. The
 * main goal of this interface is to provide a way to simulate a system open
 * security conditions or to override a special implementation manager. The
 * default implementation is composed of seven classes :
 * brisaren.framework.security.FWSecurityException
 * brisaren.framework.security.FWSecurityLoginException
 * brisaren.framework.security.FWSecurityLoginManagerInterface
 * brisaren.framework.security.FWSecurityManager
 * brisaren.framework.security.FWSecurityManagerFactory
 * brisaren.framework.security.FWSecurityRightException
 * brisaren.framework.security.FWSecurityRightManagerInterface
 */
public interface FWSecurityLoginManagerInterface {

    /**
     * Retrieve a user account without using any password information.
     * 
     * @param session
     *            Valid business session.
     * @param id
     *            Unique identifier of the user account (username).
     * @return JadeUser Valid user account information. null if user account
     *         cannot be found.
     * @exception FWSecurityLoginException
     *                Mainly used to wrap and report all exception occurring in
     *                this method.
     */
    public JadeUser getUser(BSession session, String id) throws FWSecurityLoginException;

    /**
     * Initialize the login manager.
     * 
     * @param application
     *            Valid non-null user application.
     * @param log
     *            Valid non-null logger.
     * @exception FWSecurityLoginException
     *                Mainly used to wrap and report all exception occurring in
     *                this method.
     */
    public void init(BApplication application, FWLogIt log) throws FWSecurityLoginException;

    /**
     * Retrieve the user account corresponding to the passed the username and
     * password and inforce the logging.
     * 
     * @param session
     *            Valid business session.
     * @param id
     *            Unique identifier of the user account (username).
     * @param password
     *            Password (valid password).
     * @return JadeUser Valid user account information. null if user account
     *         cannot be found.
     * @exception FWSecurityLoginException
     *                Mainly used to wrap and report all exception occurring in
     *                this method.
     */
    public JadeUser login(BSession session, String id, String password) throws FWSecurityLoginException;

    /**
     * Retrieve the user account corresponding to the passed callback
     * information and inforce the logging.
     * 
     * @param session
     *            Valid business session.
     * @param id
     *            Unique identifier of the user account (username).
     * @param password
     *            Previous password (valid password).
     * @param newPassword
     *            New password.
     * @return JadeUser Valid user account information.
     * @exception FWSecurityLoginException
     *                Mainly used to wrap and report all exception occurring in
     *                this method.
     */
    public JadeUser login(BSession session, String id, String password, String newPassword)
            throws FWSecurityLoginException;

}
