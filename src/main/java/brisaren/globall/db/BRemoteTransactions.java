/*
 * Maps a remote transaction to a local BTransaction opened on a new BSession built from the remote
 * transaction's ISession. Every method is synchronized on the class, so the lookup and store in
 * allocateLocalTransaction happen as one step, and repeated calls for the same remote transaction
 * return the same local one until removeLocalTransaction closes and forgets it.
 */
package brisaren.globall.db;

import brisaren.globall.api.BITransaction;
import brisaren.jade.log.JadeLogger;

import java.util.HashMap;
import java.util.Map;

public final class BRemoteTransactions {

    /**
     * Lookups rely on the remote transaction's equals and hashCode.
     */
    private static Map localTransactions = new HashMap();

    public static synchronized BTransaction allocateLocalTransaction(BITransaction remoteTransaction) throws Exception {
        BTransaction localTransaction = getLocalTransaction(remoteTransaction);
        if (localTransaction == null) {
            localTransaction = new BTransaction(new BSession(remoteTransaction.getISession()));
            localTransaction.openTransaction();
            // Stored only after openTransaction succeeds; if opening fails, nothing is recorded
            // for this remote transaction.
            storeLocalTransaction(remoteTransaction, localTransaction);
        }
        return localTransaction;
    }

    public static synchronized BTransaction getLocalTransaction(BITransaction remoteTransaction) {
        return (BTransaction) localTransactions.get(remoteTransaction);
    }

    public static synchronized void removeLocalTransaction(BITransaction remoteTransaction) {
        BTransaction localTransaction = getLocalTransaction(remoteTransaction);
        if (localTransaction != null) {
            try {
                localTransaction.closeTransaction();
            } catch (Exception e) {
                JadeLogger.warn(BRemoteTransactions.class, e);
            }
            // The entry is removed even when closing fails; the failure is only logged.
            localTransactions.remove(remoteTransaction);
        }
    }

    public static synchronized void storeLocalTransaction(BITransaction remoteTransaction, BTransaction localTransaction) {
        // A second store for the same remote transaction keeps the first mapping.
        if (!localTransactions.containsKey(remoteTransaction)) {
            localTransactions.put(remoteTransaction, localTransaction);
        }
    }

    private BRemoteTransactions() {
        super();
    }

}
