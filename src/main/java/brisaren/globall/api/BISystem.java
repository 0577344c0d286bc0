package brisaren.globall.api;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The Interface BISystem.
 */
public interface BISystem extends Remote {

    /**
     * BrisarenSystem passes the application's remote id here, not its registry id.
     */
    BIApplication getApplication(String brisarenApplicationId) throws Exception;

    String getCopyright() throws RemoteException;

    String getId() throws RemoteException;

    String getIP() throws RemoteException;

    String getName() throws RemoteException;

    String getUrlPath() throws RemoteException;

    String getVersion() throws RemoteException;
}
