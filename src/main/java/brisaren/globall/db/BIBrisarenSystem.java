/*
 * Declares remote administration calls added to BISystem: freeing an application by id, reading
 * system info and status, reinitializing, and switching tracing on and off; each may throw
 * RemoteException.
 */
package brisaren.globall.db;

import brisaren.globall.api.BISystem;

import java.rmi.RemoteException;

/**
 * 
 * 
 *         Liste des méthodes système spécifique à Brisaren.
 * 
 */
public interface BIBrisarenSystem extends BISystem {

    public abstract void freeApplication(String id) throws RemoteException;

    public abstract BSystemInfo getSystemInfo() throws RemoteException;

    public abstract String getSystemStatus() throws RemoteException;

    public abstract void reinitialize(boolean resetFlush) throws RemoteException;

    public abstract void startTrace() throws RemoteException;

    public abstract void stopTrace() throws RemoteException;

}
