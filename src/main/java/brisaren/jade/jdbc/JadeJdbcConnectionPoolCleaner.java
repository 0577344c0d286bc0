package brisaren.jade.jdbc;

import brisaren.jade.common.Jade;
import brisaren.jade.common.JadeCodingUtil;
import brisaren.jade.log.JadeLogger;

import java.sql.Connection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Cette classe définit un thread de ferméture des cnx inactives du pool de connections associées à un jdbc datasource.
 */
public final class JadeJdbcConnectionPoolCleaner extends Thread {

    // ms
    private static final int START_TIMEOUT_MS = 1000;
    /**
     * run() reads this flag between sleeps. Setting it ends the loop no later than the end of the
     * current sleep.
     */
    private boolean abort = false;
    /**
     * Délai d'attente entre deux tests d'inactivité du pool de connections gérées par le jdbc datasource. Délai en
     * secondes
     */
    private int inactivityCheckDelay = 0;
    /** Verrou de synchronisation des accès au pool de connections gérées par le jdbc datasource */
    private Object lock = new Object();
    /**
     * Temps d'inactivité maximum avant ferméture d'une connection du pool de connections gérées par le jdbc datasource.
     * Délai en secondes
     */
    private int maxInactivity = 0;
    /** Nombre minimum de connections à garder ouvertes dans le pool de connection */
    private int minConnections = 0;
    /** Pool de connections à gérer */
    private List pool = null;

    /**
     * Construit un nouveau thread de nettoyage des connections du pool
     *
     * @param datasourceName
     *            the name of the datasource to whom the cleaner is associate
     * @param lock
     *            the lock synchronizing the access to the pool
     * @param pool
     *            the pool to clean
     * @param minConnections
     *            the minimum number of connections in the pool
     * @param maxInactivity
     *            the maximum inactivity duration for an connection
     * @param inactivityCheckDelay
     *            wait duration between 2 inactivity tests
     */
    protected JadeJdbcConnectionPoolCleaner(String datasourceName, Object lock, List pool, int minConnections,
            int maxInactivity, int inactivityCheckDelay) {
        super();
        setName("JadeJdbcConnectionPoolCleaner:" + datasourceName);
        this.lock = lock;
        this.pool = pool;
        this.minConnections = minConnections;
        this.maxInactivity = maxInactivity;
        this.inactivityCheckDelay = inactivityCheckDelay;
    }

    /**
     * Positionne l'attribut abort à vrai pour indiquer au thread que le cleaner en cours doit s'arrèter
     */
    public void abort() {
        abort = true;
    }

    /**
     * Méthode qui ferme les connections inactives de ce pool actuellement libres, tout en laissant au moins
     * minConnections ouvertes.
     */
    protected void closeInactiveConnections() {

        if ((lock == null) || (getPool() == null)) {
            return;
        }
        try {

            // Si temps d'inactivité maximum nd, rien à fermer
            if (getMaxInactivity() <= 0) {
                return;
            }

            synchronized (lock) {
                // Copie de la liste des connections libres
                List freeConnections = new LinkedList();
                Iterator iter = getPool().iterator();
                while (iter.hasNext()) {
                    freeConnections.add(iter.next());
                }

                // Only size - minConnections entries are examined, always taken from the head of
                // the copy, so the last minConnections stay untouched. With 5 free connections and
                // a minimum of 2, the first 3 are checked. When the minimum is at least the size,
                // nothing is checked.
                final int fromIndex = getMinConnections(), toIndex = freeConnections.size();

                for (int j = fromIndex; j < toIndex; j++) {
                    Connection connection = (Connection) freeConnections.remove(0);
                    // Only JadeJdbcConnection instances carry a last-usage time, so any other
                    // connection is never closed here.
                    if (JadeJdbcConnection.class.isAssignableFrom(connection.getClass())) {
                        JadeJdbcConnection jadeConnection = (JadeJdbcConnection) connection;
                        long inactivity = JadeJdbcProfiler.now() - jadeConnection.getLastUsage();
                        if (inactivity > getMaxInactivityMillis()) {
                            if (JadeJdbcDriver.getInstance().isVerbose()) {
                                JadeLogger.info(this, "-> closing inactive connection: " + jadeConnection.toString()
                                        + "(inactive for " + inactivity + " ms)");
                            }
                            try {
                                // A failure on one connection is logged, and the remaining ones
                                // are still checked.
                                jadeConnection.forceClose();
                            } catch (Exception e) {
                                JadeCodingUtil.catchException(this, "_closeInactiveConnections()", e);
                            }
                        }
                    }

                }
            }

        } catch (Exception e) {
            JadeCodingUtil.catchException(this, "_closeInactiveConnections()", e);
        }
    }

    protected void detachThread() {
        abort();
        // Clearing lock and pool makes closeInactiveConnections return at once if a check is still
        // pending.
        lock = null;
        pool = null;
    }

    public int getInactivityCheckDelay() {
        return inactivityCheckDelay;
    }

    public int getInactivityCheckDelayMillis() {
        return getInactivityCheckDelay() * 1000;
    }

    public int getMaxInactivity() {
        return maxInactivity;
    }

    /**
     * Returns the maxInactivity in milliseconds.
     *
     * @return long
     */
    public long getMaxInactivityMillis() {
        // Uses long multiplication, so 600 s becomes 600000 ms.
        return getMaxInactivity() * 1000l;
    }

    /**
     * Returns the minConnections.
     *
     * @return int
     */
    public int getMinConnections() {
        return minConnections;
    }

    /**
     * Returns the pool.
     *
     * @return List
     */
    public List getPool() {
        return pool;
    }

    /**
     * Renvoie vrai si l'arrêt du cleaner a été demandé.
     *
     * @return boolean
     */
    public boolean isAborted() {
        return abort;
    }

    /**
     * Thread's entry point
     */
    @Override
    public void run() {

        // Initialiser le cleaner
        try {
            // Sleep StartTimeout or until Jade.isStarted() returns true
            while (!Jade.isStarted()) {

                Thread.sleep(START_TIMEOUT_MS);

            }
        } catch (InterruptedException ignore) {
            // An interrupt before Jade has started ends the thread without any check.
            return;
        }

        // Boucle d'execution
        if (getPool() == null) {
            return;
        } // Inutile d'attendre si aucune connection n'est pilotée par ce thread

        while (!isAborted()) {
            try {
                // The delay is slept before the first check. The abort flag is tested again after
                // waking, so an abort requested during the sleep skips the check.
                Thread.sleep(getInactivityCheckDelayMillis());

                if (!isAborted()) {
                    closeInactiveConnections();
                }
            } catch (InterruptedException e) {
                // Abandonner tout, et s'arreter
                abort();
            }
        }

    }

    /**
     * @return le nom du thread
     */
    @Override
    public String toString() {
        return getName();
    }
}
