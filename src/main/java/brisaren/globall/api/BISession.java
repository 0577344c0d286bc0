package brisaren.globall.api;

import brisaren.globall.shared.BrisarenValueObject;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The Interface BISession
 */
public interface BISession extends Remote {

    /**
     * The ask, execute, getArray, getObject and invoke methods all take a value object, a name and
     * an argument array, and differ only in their result type.
     */
    boolean ask(BrisarenValueObject bdan, String api, Object[] args) throws Exception;

    String[] attributeNames() throws RemoteException;

    /**
     * connectAs also sets the language through its ISO code.
     */
    void connect(String login, String password) throws Exception;

    void connectAs(String login, String password, String codeIsoLangue) throws Exception;

    void connectSession(BISession session) throws Exception;

    void execute(BrisarenValueObject bdan, String api, Object[] args) throws Exception;

    Object getAPIFor(Class theClass) throws Exception;

    Object getAPIFor(String className) throws Exception;

    Object getAPIFor(String applicationId, BrisarenValueObject bdan) throws Exception;

    /**
     * Gets the application id.
     * 
     * @return the application id
     * @throws RemoteException
     *             the remote exception
     */
    String getApplicationId() throws RemoteException;

    /**
     * Gets the array.
     * 
     * @param bdan
     *            the bdan
     * @param api
     *            the api
     * @param args
     *            the args
     * @return the array
     * @throws Exception
     *             the exception
     */
    Object[] getArray(BrisarenValueObject bdan, String api, Object[] args) throws Exception;

    /**
     * Gets the attribute.
     * 
     * @param cle
     *            the cle
     * @return the attribute
     * @throws RemoteException
     *             the remote exception
     */
    Object getAttribute(String cle) throws RemoteException;

    /**
     * Gets the code.
     * 
     * @param idCode
     *            the id code
     * @return the code
     * @throws RemoteException
     *             the remote exception
     */
    String getCode(String idCode) throws RemoteException;

    /**
     * Gets the code libelle.
     * 
     * @param noCode
     *            the no code
     * @return the code libelle
     * @throws RemoteException
     *             the remote exception
     */
    String getCodeLibelle(String noCode) throws RemoteException;

    /**
     * Gets the errors.
     * 
     * @return the errors
     * @throws RemoteException
     *             the remote exception
     */
    StringBuffer getErrors() throws RemoteException;

    /**
     * Gets the id.
     * 
     * @return the id
     * @throws RemoteException
     *             the remote exception
     */
    String getId() throws RemoteException;

    /**
     * Gets the id langue.
     * 
     * @return the id langue
     * @throws RemoteException
     *             the remote exception
     */
    String getIdLangue() throws RemoteException;

    /**
     * Gets the id langue iso.
     * 
     * @return the id langue iso
     * @throws RemoteException
     *             the remote exception
     */
    String getIdLangueISO() throws RemoteException;

    /**
     * Gets the object.
     * 
     * @param vo
     *            the vo
     * @param clazz
     *            the clazz
     * @param args
     *            the args
     * @return the object
     * @throws Exception
     *             the exception
     */
    Object getObject(BrisarenValueObject vo, String clazz, Object[] args) throws Exception;

    /**
     * Gets the remote application.
     * 
     * @return the remote application
     * @throws RemoteException
     *             the remote exception
     */
    BIApplication getRemoteApplication() throws RemoteException;

    /**
     * Numeric id, separate from the String returned by getId().
     */
    int getSessionId() throws RemoteException;

    /**
     * Gets the user e mail.
     * 
     * @return the user e mail
     * @throws RemoteException
     *             the remote exception
     */
    String getUserEMail() throws RemoteException;

    /**
     * Gets the user full name.
     * 
     * @return the user full name
     * @throws RemoteException
     *             the remote exception
     */
    String getUserFullName() throws RemoteException;

    /**
     * Gets the user id.
     * 
     * @return the user id
     * @throws RemoteException
     *             the remote exception
     */
    String getUserId() throws RemoteException;

    /**
     * Gets the user name.
     * 
     * @return the user name
     * @throws RemoteException
     *             the remote exception
     */
    String getUserName() throws RemoteException;

    /**
     * Gets the warnings.
     * 
     * @return the warnings
     * @throws RemoteException
     *             the remote exception
     */
    StringBuffer getWarnings() throws RemoteException;

    /**
     * Checks for errors.
     * 
     * @return true, if successful
     * @throws RemoteException
     *             the remote exception
     */
    boolean hasErrors() throws RemoteException;

    /**
     * Checks for right.
     * 
     * @param nomService
     *            the nom service
     * @param action
     *            the action
     * @return true, if successful
     * @throws RemoteException
     *             the remote exception
     */
    boolean hasRight(String nomService, String action) throws RemoteException;

    /**
     * Variant of hasRight that adds a level between service and action.
     */
    boolean hasRight(String nomService, String niveau, String action) throws RemoteException;

    /**
     * Checks for warnings.
     * 
     * @return true, if successful
     * @throws RemoteException
     *             the remote exception
     */
    boolean hasWarnings() throws RemoteException;

    BrisarenValueObject invoke(BrisarenValueObject vo, String clazz, Object[] args) throws Exception;

    /**
     * prepareUrl leaves URLs unchanged for sessions that are not connected.
     */
    boolean isConnected() throws RemoteException;

    void removeAttribute(String cle) throws RemoteException;

    /**
     * Sets the attribute.
     * 
     * @param cle
     *            the cle
     * @param value
     *            the value
     * @throws RemoteException
     *             the remote exception
     */
    void setAttribute(String cle, Object value) throws RemoteException;

    /**
     * prepareUrl appends the returned name as _brisarenSessionId. A null result adds no parameter.
     */
    String suspend() throws RemoteException;
}
