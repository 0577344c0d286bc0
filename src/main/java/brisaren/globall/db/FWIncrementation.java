/*
 * Maps one counter row of table FWINCP, keyed by PINCID, PCOSID and PINCAN, and hands out new
 * counter values from it. Each increment call writes a spy value to the row by primary key,
 * re-reads the row, adds to the stored value and saves it, retrying on a spy conflict or a
 * unique-key violation up to a fixed count. The work runs inside the caller's BTransaction when
 * one is given; otherwise the method opens, commits or rolls back, and closes a transaction of its
 * own. execute wraps the single-step path in a class-wide lock unless the configured
 * incrementation transaction mode is SHARED.
 */
package brisaren.globall.db;

import brisaren.globall.api.BITransaction;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.common.Jade;
import brisaren.jade.common.JadeCodingUtil;

import java.sql.SQLException;

public final class FWIncrementation extends BEntity {

    /**
     * Verrou sur la classe pour stopper les parallélismes lies aux méthodes
     * d'incrementation hors partage de transactions.
     */
    private static Object lock = new Object();

    private static final long serialVersionUID = 1L;

    private String anneeIncrement = "";
    private String idCodeSysteme = "";
    private String idIncrement = "";
    private String libelleIncrement = "";
    /**
     * Current counter value held as text; the increment methods read blank or unparsable text as
     * 0.
     */
    private String valeurIncrement = "";

    /**
     * set the correct table name and other database parameters. Used when
     * accessing database.
     */
    @Override
    protected String _getTableName() {
        return "FWINCP";
    }

    @Override
    protected void _readProperties(BStatement statement) throws Exception {
        anneeIncrement = statement.dbReadNumeric("PINCAN");
        idCodeSysteme = statement.dbReadNumeric("PCOSID");
        idIncrement = statement.dbReadString("PINCID");
        libelleIncrement = statement.dbReadString("PINCLI");
        valeurIncrement = statement.dbReadNumeric("PINCVA");
    }

    @Override
    protected void _validate(BStatement statement) throws Exception {

        try {
            // Only the increment id is required; a failure here is recorded as an error on the
            // transaction rather than thrown.
            _propertyMandatory(statement.getTransaction(), getIdIncrement(), "L'ID increment est obligatoire");
        } catch (Exception e) {
            _addError(statement.getTransaction(), e.toString());
        }

    }

    @Override
    protected void _writePrimaryKey(BStatement statement) throws Exception {
        // The three key columns together identify one counter, so the same id under another code
        // system or year counts separately.
        statement.writeKey("PINCID",
                _dbWriteString(statement.getTransaction(), getIdIncrement(), "ID Increment"));
        statement.writeKey("PCOSID",
                _dbWriteNumeric(statement.getTransaction(), getIdCodeSysteme(), "ID Code Systeme"));
        statement.writeKey("PINCAN",
                _dbWriteNumeric(statement.getTransaction(), getAnneeIncrement(), "Annee Increment"));

    }

    @Override
    protected void _writeProperties(BStatement statement) throws Exception {
        statement.writeField("PINCID",
                _dbWriteString(statement.getTransaction(), getIdIncrement(), "ID Increment"));
        statement.writeField("PCOSID",
                _dbWriteNumeric(statement.getTransaction(), getIdCodeSysteme(), "ID Code Systeme"));
        statement.writeField("PINCAN",
                _dbWriteNumeric(statement.getTransaction(), getAnneeIncrement(), "Annee Increment"));
        statement.writeField("PINCLI",
                _dbWriteString(statement.getTransaction(), getLibelleIncrement(), "Libelle Increment"));
        statement.writeField("PINCVA",
                _dbWriteNumeric(statement.getTransaction(), getValeurIncrement(), "Valeur Increment"));

    }

    /**
     * Advances the counter by one and leaves the new value in valeurIncrement; nothing is
     * returned.
     */
    public void execute(BITransaction transaction) throws Exception {
        // if not using shared transaction , set lock
        if (!"SHARED".equalsIgnoreCase(Jade.getInstance().getJdbcIncrementationTransaction())) {
            // The lock is static, so within this JVM only one non-shared increment through execute
            // runs at a time, whatever the entity instance.
            synchronized (FWIncrementation.lock) {
                increment(transaction, 0);
            }
        } else {
            // In SHARED mode no Java lock is taken, and concurrent saves rely on the retry
            // handling in increment.
            increment(transaction, 0);
        }
    }

    public String getAnneeIncrement() {
        return anneeIncrement;
    }

    public String getIdCodeSysteme() {
        return idCodeSysteme;
    }

    public String getIdIncrement() {
        return idIncrement;
    }

    public String getLibelleIncrement() {
        return libelleIncrement;
    }

    public String getValeurIncrement() {
        return valeurIncrement;
    }

    /**
     * Adds one to the stored counter; tryCounter counts the attempts already made, and each retry
     * recurses with the same BTransaction, so only the outermost call commits or rolls back a
     * transaction it opened.
     */
    private void increment(BITransaction transaction, int tryCounter) throws Exception {
        BTransaction btransaction = null;
        BStatement statement = null;
        long newValue = 1;
        boolean hasOpenedTransaction = false;

        try {
            // Only a BTransaction can be reused; any other BITransaction, or null, makes the
            // method open its own and take charge of commit, rollback and close.
            if ((transaction != null) && BTransaction.class.isAssignableFrom(transaction.getClass())) {
                btransaction = (BTransaction) transaction;
            } else {
                btransaction = new BTransaction(getSession());
                btransaction.openTransaction();
                hasOpenedTransaction = true;
            }

            statement = new BStatement(btransaction);
            statement.createStatement();

            // The key must be written before getSqlPrimaryKey builds the WHERE clause below.
            _writeAllPrimaryKey(statement); // every field will be written with
            // statement.writeKey

            try {

                // Touches the row by writing only PSPY before the read, so the row is changed
                // inside this transaction before retrieve loads its value. A failure here is
                // logged, not thrown, and the method goes on to read the row.
                statement.execute("UPDATE " + _getFrom(statement) + " SET PSPY="
                        + _dbWriteSpy(statement.getTransaction(), new BSpy(getSession())) + " WHERE "
                        + statement.getSqlPrimaryKey());

            } catch (Exception e) {
                JadeCodingUtil.catchException(this, "_increment()", e);
            } finally {
                statement.closeStatement();
            }
            statement = null;

            // Reloads every field from the database, replacing valeurIncrement with the stored
            // value.
            retrieve(btransaction);

            long oldValue = 0;
            // A blank or non-numeric stored value counts as 0, so the first value handed out is 1.
            if (!JadeStringUtil.isBlank(getValeurIncrement())) {
                try {
                    oldValue = Long.parseLong(getValeurIncrement());
                } catch (Exception e) {
                    oldValue = 0;
                }
            }

            newValue = oldValue + 1;
            setValeurIncrement(Long.toString(newValue));

            try {
                save(btransaction);
            } catch (BExceptionSpy e) {
                // The pre-increment counts this attempt: a call entered with tryCounter 0 retries
                // while the counter reaches 1 to 9, so up to nine retries follow the first attempt
                // before the exception is rethrown.
                if (++tryCounter < 10) {
                    increment(btransaction, tryCounter);
                } else {
                    throw e;
                }
            } catch (SQLException e) {
                // Si c'est une violation de contrainte unique et que l'on fait encore moins de 10 essais...
                if (("23505".equals(e.getSQLState()))
                        && (++tryCounter < 10)) {
                    // This retry shares tryCounter with the spy branch, so both kinds of conflict
                    // count toward the same limit.
                    increment(btransaction, tryCounter);
                } else {
                    // Dans tous les autres cas, on transfert l'exception.
                    throw e;
                }
            }

            // if local transac (not shared) , commit
            if (hasOpenedTransaction) {
                // The commit happens only after the save, including any retried save, has finished
                // without an exception.
                btransaction.commit();
            }

        } catch (Exception e) {
            // if local transac (not shared) , rollback
            if (hasOpenedTransaction) {
                // Rolls back only a transaction opened here; a caller's transaction is left to the
                // caller before the exception is rethrown.
                btransaction.rollback();
            }
            throw e;

            // Dans tous les cas, on ferme la transaction si elle a été ouverte par cette méthode
        } finally {
            if ((statement != null) && statement.isOpened()) {
                try {
                    statement.closeStatement();
                } catch (Exception e) {
                    JadeCodingUtil.catchException(this, "_increment()", e);
                }
            }
            // Closing errors are logged rather than thrown, so they cannot hide the exception
            // rethrown from the catch block.
            if (hasOpenedTransaction) {
                try {
                    btransaction.closeTransaction();
                } catch (Exception e) {
                    JadeCodingUtil.catchException(this, "_increment()", e);
                }
            }
        }
    }

    /**
     * @param nbIncrement
     *            nombre d'incrément à réserver
     * @return la première valeur de la nouvelle plage d'incrément
     */
    public long increment(BITransaction transaction, int nbIncrement, int tryCounter) throws Exception {
        // Reserves a block of nbIncrement values through the same spy-write, read, add and save
        // steps as the single-step increment. Example: a stored value of 40 with nbIncrement 10
        // saves 50 and returns 41, so the caller owns 41 to 50.
        BTransaction btransaction = null;
        BStatement statement = null;
        long newValue = 1;
        long oldValue = 0;
        boolean hasOpenedTransaction = false;

        try {
            if ((transaction != null) && BTransaction.class.isAssignableFrom(transaction.getClass())) {
                btransaction = (BTransaction) transaction;
            } else {
                btransaction = new BTransaction(getSession());
                btransaction.openTransaction();
                hasOpenedTransaction = true;
            }

            statement = new BStatement(btransaction);
            statement.createStatement();

            _writeAllPrimaryKey(statement); // every field will be written with
            // statement.writeKey

            try {

                statement.execute("UPDATE " + _getFrom(statement) + " SET PSPY="
                        + _dbWriteSpy(statement.getTransaction(), new BSpy(getSession())) + " WHERE "
                        + statement.getSqlPrimaryKey());

            } catch (Exception e) {
                JadeCodingUtil.catchException(this, "_increment()", e);
            } finally {
                statement.closeStatement();
            }
            statement = null;

            retrieve(btransaction);

            if (!JadeStringUtil.isBlank(getValeurIncrement())) {
                try {
                    oldValue = Long.parseLong(getValeurIncrement());
                } catch (Exception e) {
                    oldValue = 0;
                }
            }

            newValue = oldValue + nbIncrement;
            setValeurIncrement(Long.toString(newValue));

            try {
                save(btransaction);
            } catch (BExceptionSpy e) {
                if (++tryCounter < 10) {
                    // The retry returns the first value of its own block; subtracting 1 turns it
                    // back into an old value, so the shared return below yields that same first
                    // value. For example, the retry returns 51, oldValue becomes 50 and this call
                    // returns 51.
                    oldValue = increment(btransaction, nbIncrement, tryCounter) - 1;
                } else {
                    throw e;
                }
            } catch (SQLException e) {
                // Si c'est une violation de contrainte unique et que l'on fait encore moins de 10 essais...
                if (("23505".equals(e.getSQLState()))
                        && (++tryCounter < 10)) {
                    oldValue = increment(btransaction, nbIncrement, tryCounter) - 1;
                } else {
                    // Dans tous les autres cas, on transfert l'exception.
                    throw e;
                }
            }

            // if local transac (not shared) , commit
            if (hasOpenedTransaction) {
                btransaction.commit();
            }

        } catch (Exception e) {
            // if local transac (not shared) , rollback
            if (hasOpenedTransaction) {
                btransaction.rollback();
            }
            throw e;

            // Dans tous les cas, on ferme la transaction si elle a été ouverte par cette méthode
        } finally {
            if ((statement != null) && statement.isOpened()) {
                try {
                    statement.closeStatement();
                } catch (Exception e) {
                    JadeCodingUtil.catchException(this, "_increment()", e);
                }
            }
            if (hasOpenedTransaction) {
                try {
                    btransaction.closeTransaction();
                } catch (Exception e) {
                    JadeCodingUtil.catchException(this, "_increment()", e);
                }
            }
        }

        // This is the first value of the reserved block, based on oldValue as read by the call
        // whose save succeeded.
        return oldValue + 1;
    }

    public void setAnneeIncrement(String newAnneeIncrement) {
        anneeIncrement = newAnneeIncrement;
    }

    public void setIdCodeSysteme(String newIdCodeSysteme) {
        idCodeSysteme = newIdCodeSysteme;
    }

    public void setIdIncrement(String newIdIncrement) {
        idIncrement = newIdIncrement;
    }

    public void setLibelleIncrement(String newLibelleIncrement) {
        libelleIncrement = newLibelleIncrement;
    }

    /**
     * Only sets the field; the database changes when save is called, as increment does.
     */
    public void setValeurIncrement(String newValeurIncrement) {
        valeurIncrement = newValeurIncrement;
    }

}
