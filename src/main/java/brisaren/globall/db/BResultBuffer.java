/*
 * A vector of key/value pairs that is read by key, with static counters tracking how many buffers
 * were created and finalized.
 */
package brisaren.globall.db;

import brisaren.globall.util.JAKeyValuePair;
import brisaren.globall.util.JAVector;

/**
 * Buffer de résultats dont les éléments sont des paires clé/valeur.
 */
@SuppressWarnings({ "unused", "rawtypes" })
public final class BResultBuffer extends JAVector {
    private static final long serialVersionUID = 1L;

    // ~ Static fields/initializers
    // -------------------------------------------------------------------------------------

    // Nombre d'instances finalisées et créées
    static int statNbKilled = 0;
    // Plain static counters, incremented in the constructor and in finalize.
    static int statNbNew = 0;

    // ~ Constructors
    // -------------------------------------------------------------------------------------------

    /**
     * Constructeur par défaut.
     */
    public BResultBuffer() {
        super();
        statNbNew++;
    }

    // ~ Methods
    // --------------------------------------------------------------------------------------------------

    protected Object _getObjectFor(String key) {
        // Returns the pair's value, or null when there is no element for the key; callers cannot
        // tell a missing key from a pair holding null.
        JAKeyValuePair pair = (JAKeyValuePair) elementFor(key);
        if (pair != null) {
            return pair.getValue();
        }
        return null;
    }

    @Override
    protected void finalize() throws Throwable {
        statNbKilled++;
        super.finalize();
    }
}
