package brisaren.globall.db;

/**
 * Classe en charge de fournir des clés primaires. Dans l'implémentation actuelle, on utilise une table et fait de
 * l'incrément par plages réservées.
 */

public final class FWPKProvider {

    private static final int TRY = 3;

    private long currentId = -1;
    private int reservedRange = -1;
    private BSession session = null;
    private long startAt = -1;
    private String tableName = null;

    /**
     * Contructeur
     * 
     * @param session
     * @param tableName
     * @param reservedRange
     *            taille de la plage d'ID réservée à chaque incrémentation
     */
    protected FWPKProvider(BSession session, String tableName, int reservedRange) {
        this.session = session;
        this.tableName = tableName;
        this.reservedRange = reservedRange;
    }

    /**
     * Retourne le prochain ID disponible
     * 
     * @return (String) le prochain ID.
     */
    public String getNextPrimaryKey() throws Exception {
        // While currentId is inside the reserved block it is simply advanced; for example, startAt
        // 101 with a range of 20 serves 101..120. A value of -1 means no block has been reserved
        // yet.
        if ((currentId < ((startAt + reservedRange) - 1)) && (currentId != -1)) {
            currentId += 1;
        } else {
            FWIncrementation fwInc = new FWIncrementation();
            fwInc.setIdIncrement(tableName);
            fwInc.setSession(session);
            // Passing null makes increment() open and commit its own transaction. TRY starts the
            // retry counter at 3, so at most 7 attempts are made.
            startAt = fwInc.increment(null, reservedRange, TRY);
            currentId = startAt;
        }
        return currentId + "";
    }
}
