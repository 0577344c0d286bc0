package brisaren.globall.api;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The Interface BIApplication
 */
public interface BIApplication extends Remote {

    /**
     * Export service.
     * 
     * @param session
     *            the session
     * @return String, the id of session created for client using this method.
     * @throws Exception
     *             the exception
     */
    String exportService(BISession session) throws Exception;

    /**
     * The API is named either by its Class or by a class name. The session tells which caller is
     * asking.
     */
    Object getAPIFor(BISession session, Class clazz) throws Exception;

    Object getAPIFor(BISession session, String className) throws Exception;

    String getCopyright() throws RemoteException;

    String getDate() throws RemoteException;

    /**
     * Gets the id.
     * 
     * @return String the brisarenApplicationId specified in the xml file
     *         BrisarenSystem.xml
     * @throws RemoteException
     *             the remote exception
     */
    String getId() throws RemoteException;

    Object getImplementationFor(BISession session, Class clazz) throws Exception;

    Object getImplementationFor(BISession session, String className) throws Exception;

    String getName() throws RemoteException;

    String getProperty(String key) throws RemoteException;

    String getProperty(String key, String defaut) throws RemoteException;

    String getServletUrl() throws RemoteException;

    BISystem getSystem() throws RemoteException;

    String getVersion() throws RemoteException;

    BISession newSession() throws Exception;

    /**
     * BrisarenSystem.prepareUrl uses this overload to open a session on the remote application from
     * an already connected local session.
     */
    BISession newSession(BISession session) throws Exception;

    BISession newSession(String login, String password) throws Exception;

    BISession newSession(String login, String password, String langue) throws Exception;
}
