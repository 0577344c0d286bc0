/*
 * Lists user codes read from FWCOUP as FWParametersUserCode entities, sorted by language, user
 * code and label. Callers set any mix of three criteria before the query runs: an exact system
 * code id, a label prefix and a user code prefix. _getWhere turns only the non-empty criteria into
 * conditions. The entities are filled by their own _readProperties, which reads PCOSID, PLAIDE,
 * PCOUID and PCOLUT but never the type code.
 */
package brisaren.globall.parameters;

import brisaren.globall.db.BEntity;
import brisaren.globall.db.BManager;
import brisaren.globall.db.BStatement;

public class FWParametersUserCodeManager extends BManager {

    private static final long serialVersionUID = 1L;

    /** Identifiant du code systeme */
    private String forIdCodeSysteme = "";

    /** Libellé que l'on veut rechercher */
    private String forLibelleLike = "";

    /** Code utilisateur que l'on veut rechercher */
    private String forUserCodeLike = "";

    /**
     * Constructor.
     */
    public FWParametersUserCodeManager() {
        super();
    }

    /*
     * (non-Javadoc)
     * 
     * @see brisaren.globall.db.BManager#_getFrom(brisaren.globall.db.BStatement)
     */
    @Override
    protected String _getFrom(BStatement statement) {
        // Only FWCOUP is read, without the FWCOSP join the entity uses for its alternate key, so
        // type code cannot be a criterion here.
        return _getCollection() + "FWCOUP";
    }

    /*
     * (non-Javadoc)
     * 
     * @see brisaren.globall.db.BManager#_getOrder(brisaren.globall.db.BStatement)
     */
    @Override
    protected String _getOrder(BStatement statement) {
        return "PLAIDE, PCOUID, PCOLUT";
    }

    /*
     * (non-Javadoc)
     * 
     * @see brisaren.globall.db.BManager#_getWhere(brisaren.globall.db.BStatement)
     */
    @Override
    protected String _getWhere(BStatement statement) {
        String sqlWhere = "";

        // Each criterion is added only when non-empty, and " AND " goes only before a second or
        // later one; for example id 12 with label "Dos" gives the PCOSID test, then " AND ", then
        // the PCOLUT test.
        if (getForIdCodeSysteme().length() != 0) {
            if (sqlWhere.length() != 0) {
                sqlWhere += " AND ";
            }
            sqlWhere += "PCOSID=" + _dbWriteNumeric(statement.getTransaction(), getForIdCodeSysteme());
        }

        if (getForLibelleLike().length() != 0) {
            if (sqlWhere.length() != 0) {
                sqlWhere += " AND ";
            }
            // The '%' added after the input makes this a prefix match, so "Dos" matches any label
            // starting with "Dos"; a '%' or '_' inside the input also acts as a LIKE wildcard.
            sqlWhere += "PCOLUT like " + _dbWriteString(statement.getTransaction(), getForLibelleLike() + '%');
        }

        if (getForUserCodeLike().length() != 0) {
            if (sqlWhere.length() != 0) {
                sqlWhere += " AND ";
            }
            sqlWhere += "PCOUID like " + _dbWriteString(statement.getTransaction(), getForUserCodeLike() + '%');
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
        return new FWParametersUserCode();
    }

    /**
     * @return the forIdCodeSysteme
     */
    public String getForIdCodeSysteme() {
        return forIdCodeSysteme;
    }

    /**
     * @return the forLibelleLike
     */
    public String getForLibelleLike() {
        return forLibelleLike;
    }

    /**
     * @return the forUserCodeLike
     */
    public String getForUserCodeLike() {
        return forUserCodeLike;
    }

    /**
     * @param newForIdCodeSysteme
     *            The forIdCodeSysteme to set.
     */
    public void setForIdCodeSysteme(String newForIdCodeSysteme) {
        // Null becomes "" so that _getWhere's length() check reads it as no filter.
        if (newForIdCodeSysteme == null) {
            forIdCodeSysteme = "";
        } else {
            forIdCodeSysteme = newForIdCodeSysteme;
        }
    }

    /**
     * @param string
     *            the forLibelleLike to set
     */
    public void setForLibelleLike(String string) {
        // Stored as given, unlike setForIdCodeSysteme; a null here reaches length() in _getWhere
        // and fails there.
        forLibelleLike = string;
    }

    /**
     * @param string
     *            the forUserCodeLike to set
     */
    public void setForUserCodeLike(String string) {
        forUserCodeLike = string;
    }
}
