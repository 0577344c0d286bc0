package brisaren.globall.parameters;

import brisaren.globall.db.BEntity;
import brisaren.globall.db.BManager;
import brisaren.globall.db.BStatement;

/**
 * Finds users, ordered by last name and first name.
 */
public final class FWParametersUserManager extends BManager {

    private static final long serialVersionUID = 1L;

    /** Used to filter the langue associated to the user */
    private String forIdLangue = "";
    /** First initials used as a criterion */
    private String fromInitiale = "";
    /** Last name used as a criterion */
    private String fromNom = "";

    /**
     * Constructor.
     */
    public FWParametersUserManager() {
        super();
    }

    /*
     * (non-Javadoc)
     * 
     * @see brisaren.globall.db.BManager#_getOrder(brisaren.globall.db.BStatement)
     */
    @Override
    protected String _getOrder(BStatement statement) {
        // The order matches the fromNom lower bound, so the listing starts at the given name and
        // runs alphabetically from there.
        return "PUTNOM, PUTPRE";
    }

    /*
     * (non-Javadoc)
     * 
     * @see brisaren.globall.db.BManager#_getWhere(brisaren.globall.db.BStatement)
     */
    @Override
    protected String _getWhere(BStatement statement) {
        String sqlWhere = "";

        // Clauses are joined with " AND " only between them. With no criteria set, the filter is
        // empty.
        if (getForIdLangue().length() != 0) {
            if (sqlWhere.length() != 0) {
                sqlWhere += " AND ";
            }
            sqlWhere += "PLAIDE=" + _dbWriteString(statement.getTransaction(), getForIdLangue());
        }

        // Both "from" criteria are lower bounds, not equality. For example, fromNom "M" keeps
        // every name from "M" onward, "Z" included.
        if (getFromInitiale().length() != 0) {
            if (sqlWhere.length() != 0) {
                sqlWhere += " AND ";
            }
            sqlWhere += "PUTINI>=" + _dbWriteString(statement.getTransaction(), getFromInitiale());
        }

        if (getFromNom().length() != 0) {
            if (sqlWhere.length() != 0) {
                sqlWhere += " AND ";
            }
            sqlWhere += "PUTNOM>=" + _dbWriteString(statement.getTransaction(), getFromNom());
        }

        return sqlWhere;
    }

    /*
     * (non-Javadoc)
     * 
     * @see brisaren.globall.db.BManager#_newEntity()
     */
    @Override
    protected BEntity _newEntity() throws Exception {
        return new FWParametersUser();
    }

    /**
     * @return Returns the forIdLangue.
     */
    public String getForIdLangue() {
        return forIdLangue;
    }

    /**
     * @return Returns the fromInitiale.
     */
    public String getFromInitiale() {
        return fromInitiale;
    }

    /**
     * @return Returns the fromNom.
     */
    public String getFromNom() {
        return fromNom;
    }

    /**
     * @param newForIdLangue
     *            The forIdLangue to set.
     */
    public void setForIdLangue(String newForIdLangue) {
        // Stored as given. Keep it non-null, since _getWhere calls length() on all three criteria.
        forIdLangue = newForIdLangue;
    }

    /**
     * @param newFromInitiale
     *            The fromInitiale to set.
     */
    public void setFromInitiale(String newFromInitiale) {
        fromInitiale = newFromInitiale;
    }

    /**
     * @param newFromNom
     *            The fromNom to set.
     */
    public void setFromNom(String newFromNom) {
        fromNom = newFromNom;
    }

}
