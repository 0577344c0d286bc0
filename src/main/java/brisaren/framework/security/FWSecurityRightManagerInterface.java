package brisaren.framework.security;

import brisaren.framework.util.log.FWLogIt;
import brisaren.globall.db.BApplication;
import brisaren.jade.admin.user.bean.JadeUser;

/**
 * Interface used to provide a security management for the right operation. The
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
public interface FWSecurityRightManagerInterface {

    /**
     * Check if the specified user has a specific advanced right.
     * 
     * @param user
     *            Valid user account.
     * @param advRight
     *            Valid right.
     * @exception FWSecurityRightException
     *                Mainly used to wrap and report all exception occurring in
     *                this method.
     */
    public void hasAdvRight(JadeUser user, String advRight) throws FWSecurityRightException;

    /**
     * Check if the provided user has the specified access on the specified
     * element.
     * 
     * @param user
     *            Valid user account.
     * @param element
     *            Valid element.
     * @param right
     *            Valid right.
     * @exception FWSecurityRightException
     *                Mainly used to wrap and report all exception occurring in
     *                this method.
     */
    public void hasRight(JadeUser user, String element, String right) throws FWSecurityRightException;

    /**
     * Check if the provided user has the specified access on the specified
     * element.
     * 
     * @param user
     *            Valid user account.
     * @param element
     *            Valid element.
     * @param right
     *            Valid right.
     * @param owner
     *            Optional owner (user-id) if rights are based on owning.
     * @exception FWSecurityRightException
     *                Mainly used to wrap and report all exception occurring in
     *                this method.
     */
    public void hasRight(JadeUser user, String element, String right, String owner) throws FWSecurityRightException;

    /**
     * Check if the specified user has a specific right.
     * 
     * @param user
     *            Valid user account.
     * @param right
     *            Valid right.
     * @exception FWSecurityRightException
     *                Mainly used to wrap and report all exception occurring in
     *                this method.
     */
    public void hasUserRight(JadeUser user, String right) throws FWSecurityRightException;

    /**
     * Initialize the right manager.
     * 
     * @param application
     *            Valid non-null user application.
     * @param log
     *            Valid non-null logger.
     * @exception FWSecurityRightException
     *                Mainly used to wrap and report all exception occurring in
     *                this method.
     */
    public void init(BApplication application, FWLogIt log) throws FWSecurityRightException;

    /**
     * Load a freezed snapshot of the current system access rigth matrix.
     * 
     * @exception FWSecurityRightException
     *                Mainly used to wrap and report all exception occurring in
     *                this method.
     */
    public void loadRights() throws FWSecurityRightException;

}
