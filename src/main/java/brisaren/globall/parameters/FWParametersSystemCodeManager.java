package brisaren.globall.parameters;

import brisaren.globall.db.BEntity;
import brisaren.globall.db.BStatement;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.common.JadeCodingUtil;

/**
 * <H1>Description</H1> <P align="justify"> La classe <CODE>FWParametersSystemCodeManager</CODE> retrouve et fourni une
 * liste de codes systèmes. </P>
 */
public class FWParametersSystemCodeManager extends FWParametersCodeManager {

    private static final long serialVersionUID = 1L;
    // Champs pour le critere de recherche
    private Boolean forActif = false;
    private String forCodeUtilisateur = "";
    private String forIdGroupe = "";
    private String forIdLangue = "";
    private String forIdSelection = "";
    private String forIdTypeCode = "";

    private String forLibelleUtilisateurLike = "";

    /**
     * Retourne la source pour la requête SQL.
     * 
     * @return La source pour la requête SQL
     */
    @Override
    protected String _getFrom(BStatement statement) {
        String table1 = "FWCOSP";
        String table2 = "FWCOUP";

        // The same two tables are joined on PCOSID in FWParametersTypeCode and
        // FWParametersTypeCodeManager, but those keep only PCOITC=0. Here PCOITC<>0 keeps the
        // opposite rows, so a row is listed either here or by the type classes, never by both.
        return _getCollection() + table1 + " INNER JOIN " + _getCollection() + table2 + " ON (" + _getCollection()
                + table1 + ".PCOSID=" + _getCollection() + table2 + ".PCOSID AND " + _getCollection() + table1
                + ".PCOITC<>0)";
    }

    /**
     * Retourne la clause ORDER BY pour la requête SQL.
     * 
     * @return La clause ORDER BY pour la requête SQL
     */
    @Override
    protected String _getOrder(BStatement statement) {
        // PLAIDE sits third, but _getWhere always pins a single PLAIDE value, so it never decides
        // the order of the results.
        return "PCOSDF, PCONCS, PLAIDE, PCOUID, PCOLUT";
    }

    /**
     * Retourne la clause WHERE pour la requête SQL.
     * 
     * @return La clause WHERE pour la requête SQL
     */
    @Override
    protected String _getWhere(BStatement statement) {
        // Each criterion below is added only when its field is set. The check on the length of
        // sqlWhere puts " AND " between criteria. The language criterion is always added, so the
        // returned clause is never empty.
        String sqlWhere = "";
        // isBlank is used here, so a whitespace-only fromLibelle adds no bound.
        // FWParametersTypeCodeManager tests length() instead.
        if (!JadeStringUtil.isBlank(getFromLibelle())) {
            // This is a lower bound: rows start at the first PCOSLI that is not below the given
            // label, in the database's string order.
            sqlWhere += "PCOSLI>=" + _dbWriteString(statement.getTransaction(), getFromLibelle());
        }

        if (getForIdTypeCode().length() != 0) {
            if (sqlWhere.length() != 0) {
                sqlWhere += " AND ";
            }
            // getCodesSysteme in FWParametersTypeCode sets this to the id of a type, which yields
            // every code of that type.
            sqlWhere += "PCOITC=" + _dbWriteNumeric(statement.getTransaction(), getForIdTypeCode());
        }

        if (getForIdSelection().length() != 0) {
            if (sqlWhere.length() != 0) {
                sqlWhere += " AND ";
            }
            sqlWhere += "PCOISE=" + _dbWriteNumeric(statement.getTransaction(), getForIdSelection());
        }

        if (getForIdGroupe().length() != 0) {
            if (sqlWhere.length() != 0) {
                sqlWhere += " AND ";
            }
            sqlWhere += "PPTYGR=" + _dbWriteString(statement.getTransaction(), getForIdGroupe());
        }
        // When no forIdLangue is given, the session language is used, so every query is restricted
        // to exactly one language.
        if (getForIdLangue().length() != 0) {
            if (sqlWhere.length() != 0) {
                sqlWhere += " AND ";
            }
            sqlWhere += "PLAIDE=" + _dbWriteString(statement.getTransaction(), getForIdLangue());
        } else {
            if (sqlWhere.length() != 0) {
                sqlWhere += " AND ";
            }
            sqlWhere += "PLAIDE=" + _dbWriteString(statement.getTransaction(), getSession().getIdLangue());
        }

        if (getForCodeUtilisateur().length() != 0) {
            if (sqlWhere.length() != 0) {
                sqlWhere += " AND ";
            }
            sqlWhere += "PCOUID=" + _dbWriteString(statement.getTransaction(), getForCodeUtilisateur());
        }

        if (getForLibelleUtilisateurLike().length() != 0) {
            if (sqlWhere.length() != 0) {
                sqlWhere += " AND ";
            }
            // Prefix match. For example, "Ab" is written as 'Ab%' and matches every PCOLUT that
            // starts with Ab.
            sqlWhere += "PCOLUT like "
                    + _dbWriteString(statement.getTransaction(), getForLibelleUtilisateurLike() + "%");
        }

        // Seuls les enregistrements qui ne sont pas désactivés doivent être pris en compte.
        if (isForActif() == true) {
            if (sqlWhere.length() != 0) {
                sqlWhere += " AND ";
            }

            // Active means PCODFI is false. When forActif is false the clause is skipped entirely,
            // so active and inactive rows are both returned.
            sqlWhere += "PCODFI=" + _dbWriteBoolean(statement.getTransaction(), Boolean.valueOf(false));
        }

        // Libellé
        if (getForLibelleLike().length() != 0) {
            if (sqlWhere.length() != 0) {
                sqlWhere += " AND ";
            }
            // Same prefix rule as above, applied to PCOSLI.
            sqlWhere += "PCOSLI like " + _dbWriteString(statement.getTransaction(), getForLibelleLike() + "%");
        }

        if (getForGroupLike().length() != 0) {
            if (sqlWhere.length() != 0) {
                sqlWhere += " AND ";
            }

            sqlWhere += "PPTYGR like " + _dbWriteString(statement.getTransaction(), getForGroupLike() + "%");
        }

        if (getForVisibleOnly()) {
            if (sqlWhere.length() != 0) {
                sqlWhere += " AND ";
            }
            // This is only reached when the flag is true, so it always compares PPTYCN with true.
            // A false flag means no filter, not a filter on false.
            sqlWhere += "PPTYCN=" + _dbWriteBoolean(statement.getTransaction(), getForVisibleOnly());
        }

        if (getForDroitMutationOnly()) {
            if (sqlWhere.length() != 0) {
                sqlWhere += " AND ";
            }
            // As above, this only ever compares PCOSDM with true.
            sqlWhere += "PCOSDM=" + _dbWriteBoolean(statement.getTransaction(), getForDroitMutationOnly());
        }

        return sqlWhere;
    }

    /**
     * Retourne une nouvelle entité.
     * 
     * @return Une nouvelle entité
     * @exception Exception
     *                si la nouvelle entité ne peut être créée
     */
    @Override
    protected BEntity _newEntity() throws Exception {
        FWParametersSystemCode result = new FWParametersSystemCode();

        // The entity gets forIdLangue as set. This stays empty when the query fell back to the
        // session language.
        result.setIdLangue(getForIdLangue());

        return result;
    }

    /**
     * Retourne le code système.
     * 
     * @param idCodeSystem
     *            L'id du code système
     * @return Le code système. <code>null</code> si le code système ne peut être trouvé
     */
    public FWParametersSystemCode getCodeSysteme(String idCodeSystem) {
        // Lookup by the key "<full class name>(<id>)". For id 42 the key ends in
        // "FWParametersSystemCode(42)". Only entries stored in the container under this exact key
        // are found, and null is returned otherwise.
        Object entity = _getContainer().elementFor(
                FWParametersSystemCode.class.getName() + "(" + idCodeSystem + ")");

        if (entity != null) {
            return (FWParametersSystemCode) entity;
        }

        return null;
    }

    /**
     * Returns the forActif.
     * 
     * @return Boolean
     */
    public Boolean getForActif() {
        return forActif;
    }

    /**
     * Returns the forCodeUtilisateur.
     * 
     * @return String
     */
    public String getForCodeUtilisateur() {
        return forCodeUtilisateur;
    }

    /**
     * Returns the forIdGroupe.
     * 
     * @return String
     */
    public String getForIdGroupe() {
        return forIdGroupe;
    }

    /**
     * Returns the forIdLangue.
     * 
     * @return String
     */
    public String getForIdLangue() {
        return forIdLangue;
    }

    /**
     * Returns the forIdSelection.
     * 
     * @return String
     */
    public String getForIdSelection() {
        return forIdSelection;
    }

    /**
     * Returns the forIdTypeCode.
     * 
     * @return String
     */
    public String getForIdTypeCode() {
        return forIdTypeCode;
    }

    /**
     * Returns the forLibelleUtilisateurLike.
     * 
     * @return String
     */
    public String getForLibelleUtilisateurLike() {
        return forLibelleUtilisateurLike;
    }

    /**
     * Charge la liste des codes actifs pour un type et une langue données.
     * 
     * @param newListeCodes
     *            Le type de code
     * @param newLangueCodes
     *            La langue des codes
     */
    public void getListeCodes(String newListeCodes, String newLangueCodes) {
        // The getListeCodes variants ask for no blank entry, and the ...Sup variants ask for one.
        // forActif is forced to true. Both are set on this manager before it is passed to the
        // cache, so they apply to that load.
        wantBlankEntity(false);

        // Nothing resets this afterwards, so later finds on the same object also see only active
        // codes.
        setForActif(true);
        try {
            getSession().getApplication().getCache().getListSystemCode(this, newListeCodes, newLangueCodes);
        } catch (Exception e) {
            // The failure goes to JadeCodingUtil.catchException and is not rethrown. The caller
            // gets no exception and cannot assume the list was loaded.
            JadeCodingUtil.catchException(this, "getListeCodes", e);
        }
    }

    /**
     * Charge la liste des codes actifs pour un type et une langue données.
     * 
     * @param newListeCodes
     *            Le type de code
     * @param newLangueCodes
     *            La langue des codes
     * @param newForIdSelection
     *            L'id de la sélection additionel
     */
    public void getListeCodes(String newListeCodes, String newLangueCodes, String newForIdSelection) {
        wantBlankEntity(false);

        setForActif(true);
        try {
            getSession().getApplication().getCache()
                    .getListSystemCode(this, newListeCodes, newLangueCodes, newForIdSelection);
        } catch (Exception e) {
            JadeCodingUtil.catchException(this, "getListeCodes", e);
        }
    }

    /**
     * Charge la liste des codes actifs pour un type et une langue données. Une entrée vide est demandée dans la
     * liste.
     * 
     * @param newListeCodes
     *            Le type de code
     * @param newLangueCodes
     *            La langue des codes
     */
    public void getListeCodesSup(String newListeCodes, String newLangueCodes) {
        // Identical to getListeCodes except that a blank entry is requested.
        wantBlankEntity(true);

        setForActif(true);
        try {
            getSession().getApplication().getCache().getListSystemCode(this, newListeCodes, newLangueCodes);
        } catch (Exception e) {
            JadeCodingUtil.catchException(this, "getListeCodesSup", e);
        }
    }

    /**
     * Charge la liste des codes actifs pour un type et une langue données. Une entrée vide est demandée dans la
     * liste.
     * 
     * @param newListeCodes
     *            Le type de code
     * @param newLangueCodes
     *            La langue des codes
     * @param newForIdSelection
     *            L'id de la sélection additionel
     */
    public void getListeCodesSup(String newListeCodes, String newLangueCodes, String newForIdSelection) {
        wantBlankEntity(true);

        setForActif(true);
        try {
            getSession().getApplication().getCache()
                    .getListSystemCode(this, newListeCodes, newLangueCodes, newForIdSelection);
        } catch (Exception e) {
            JadeCodingUtil.catchException(this, "getListeCodesSup", e);
        }
    }

    /**
     * Charge la liste dimensionnée des codes actifs pour un type et une langue données.
     * 
     * @param newListeCodes
     *            Le type de code
     * @param newLangueCodes
     *            La langue des codes
     */
    public void getSizedListeCodes(String newListeCodes, String newLangueCodes) {
        // The "Sized" variants go through getSizedListSystemCode. The overloads that take a size
        // pass it on unchanged.
        wantBlankEntity(false);

        setForActif(true);
        try {
            getSession().getApplication().getCache().getSizedListSystemCode(this, newListeCodes, newLangueCodes);
        } catch (Exception e) {
            JadeCodingUtil.catchException(this, "getSizedListeCodes", e);
        }
    }

    /**
     * Charge la liste dimensionnée des codes actifs pour un type et une langue données.
     * 
     * @param newListeCodes
     *            Le type de code
     * @param newLangueCodes
     *            La langue des codes
     * @param size
     *            La taille
     */
    public void getSizedListeCodes(String newListeCodes, String newLangueCodes, int size) {
        wantBlankEntity(false);

        setForActif(true);
        try {
            getSession().getApplication().getCache().getSizedListSystemCode(this, newListeCodes, newLangueCodes, size);
        } catch (Exception e) {
            JadeCodingUtil.catchException(this, "getSizedListeCodes", e);
        }
    }

    /**
     * Charge la liste dimensionnée des codes actifs pour un type et une langue données.
     * 
     * @param newListeCodes
     *            Le type de code
     * @param newLangueCodes
     *            La langue des codes
     * @param newForIdSelection
     *            L'id de la sélection additionel
     */
    public void getSizedListeCodes(String newListeCodes, String newLangueCodes, String newForIdSelection) {
        wantBlankEntity(false);

        setForActif(true);
        try {
            getSession().getApplication().getCache()
                    .getSizedListSystemCode(this, newListeCodes, newLangueCodes, newForIdSelection);
        } catch (Exception e) {
            JadeCodingUtil.catchException(this, "getSizedListeCodes", e);
        }
    }

    /**
     * Charge la liste dimensionnée des codes actifs pour un type et une langue données.
     * 
     * @param newListeCodes
     *            Le type de code
     * @param newLangueCodes
     *            La langue des codes
     * @param newForIdSelection
     *            L'id de la sélection additionel
     * @param size
     *            La taille
     */
    public void getSizedListeCodes(String newListeCodes, String newLangueCodes, String newForIdSelection, int size) {
        wantBlankEntity(false);

        setForActif(true);
        try {
            getSession().getApplication().getCache()
                    .getSizedListSystemCode(this, newListeCodes, newLangueCodes, newForIdSelection, size);
        } catch (Exception e) {
            JadeCodingUtil.catchException(this, "getSizedListeCodes", e);
        }
    }

    /**
     * Charge la liste dimensionnée des codes actifs pour un type et une langue données. Une entrée vide est demandée
     * dans la liste.
     * 
     * @param newListeCodes
     *            Le type de code
     * @param newLangueCodes
     *            La langue des codes
     */
    public void getSizedListeCodesSup(String newListeCodes, String newLangueCodes) {
        // Same as getSizedListeCodes, with a blank entry requested.
        wantBlankEntity(true);

        setForActif(true);
        try {
            getSession().getApplication().getCache().getSizedListSystemCode(this, newListeCodes, newLangueCodes);
        } catch (Exception e) {
            JadeCodingUtil.catchException(this, "getSizedListeCodesSup", e);
        }
    }

    /**
     * Charge la liste dimensionnée des codes actifs pour un type et une langue données. Une entrée vide est demandée
     * dans la liste.
     * 
     * @param newListeCodes
     *            Le type de code
     * @param newLangueCodes
     *            La langue des codes
     * @param size
     *            La taille
     */
    public void getSizedListeCodesSup(String newListeCodes, String newLangueCodes, int size) {
        wantBlankEntity(true);

        setForActif(true);
        try {
            getSession().getApplication().getCache().getSizedListSystemCode(this, newListeCodes, newLangueCodes, size);
        } catch (Exception e) {
            JadeCodingUtil.catchException(this, "getSizedListeCodesSup", e);
        }
    }

    /**
     * Charge la liste dimensionnée des codes actifs pour un type et une langue données. Une entrée vide est demandée
     * dans la liste.
     * 
     * @param newListeCodes
     *            Le type de code
     * @param newLangueCodes
     *            La langue des codes
     * @param newForIdSelection
     *            L'id de la sélection additionel
     */
    public void getSizedListeCodesSup(String newListeCodes, String newLangueCodes, String newForIdSelection) {
        wantBlankEntity(true);

        setForActif(true);
        try {
            getSession().getApplication().getCache()
                    .getSizedListSystemCode(this, newListeCodes, newLangueCodes, newForIdSelection);
        } catch (Exception e) {
            JadeCodingUtil.catchException(this, "getSizedListeCodesSup", e);
        }
    }

    /**
     * Charge la liste dimensionnée des codes actifs pour un type et une langue données. Une entrée vide est demandée
     * dans la liste.
     * 
     * @param newListeCodes
     *            Le type de code
     * @param newLangueCodes
     *            La langue des codes
     * @param newForIdSelection
     *            L'id de la sélection additionel
     * @param size
     *            La taille
     */
    public void getSizedListeCodesSup(String newListeCodes, String newLangueCodes, String newForIdSelection, int size) {
        wantBlankEntity(true);

        setForActif(true);
        try {
            getSession().getApplication().getCache()
                    .getSizedListSystemCode(this, newListeCodes, newLangueCodes, newForIdSelection, size);
        } catch (Exception e) {
            JadeCodingUtil.catchException(this, "getSizedListeCodesSup", e);
        }
    }

    /**
     * Returns the forActif.
     * 
     * @return boolean
     */
    public boolean isForActif() {
        // Unboxes the Boolean field.
        return forActif.booleanValue();
    }

    /**
     * Sets the forActif.
     * 
     * @param forActif
     *            The forActif to set
     */
    public void setForActif(Boolean forActif) {
        this.forActif = forActif;
    }

    /**
     * Sets the forCodeUtilisateur.
     * 
     * @param forCodeUtilisateur
     *            The forCodeUtilisateur to set
     */
    public void setForCodeUtilisateur(String forCodeUtilisateur) {
        // null becomes "", so the length() checks in _getWhere do not see null for this field. The
        // same holds for the setters below that do the same conversion.
        if (forCodeUtilisateur == null) {
            this.forCodeUtilisateur = "";
        } else {
            this.forCodeUtilisateur = forCodeUtilisateur;
        }
    }

    /**
     * Sets the forIdGroupe.
     * 
     * @param forIdGroupe
     *            The forIdGroupe to set
     */
    public void setForIdGroupe(String forIdGroupe) {
        if (forIdGroupe == null) {
            this.forIdGroupe = "";
        } else {
            this.forIdGroupe = forIdGroupe;
        }
    }

    /**
     * Sets the forIdLangue.
     * 
     * @param forIdLangue
     *            The forIdLangue to set
     */
    public void setForIdLangue(String forIdLangue) {
        if (forIdLangue == null) {
            this.forIdLangue = "";
        } else {
            this.forIdLangue = forIdLangue;
        }
    }

    /**
     * Sets the forIdSelection.
     * 
     * @param forIdSelection
     *            The forIdSelection to set
     */
    public void setForIdSelection(String forIdSelection) {
        if (forIdSelection == null) {
            this.forIdSelection = "";
        } else {
            this.forIdSelection = forIdSelection;
        }
    }

    /**
     * Sets the forIdTypeCode.
     * 
     * @param forIdTypeCode
     *            The forIdTypeCode to set
     */
    public void setForIdTypeCode(String forIdTypeCode) {
        if (forIdTypeCode == null) {
            this.forIdTypeCode = "";
        } else {
            this.forIdTypeCode = forIdTypeCode;
        }
    }

    /**
     * Sets the forLibelleUtilisateurLike.
     * 
     * @param forLibelleUtilisateurLike
     *            The forLibelleUtilisateurLike to set
     */
    public void setForLibelleUtilisateurLike(String forLibelleUtilisateurLike) {
        if (forLibelleUtilisateurLike == null) {
            this.forLibelleUtilisateurLike = "";
        } else {
            this.forLibelleUtilisateurLike = forLibelleUtilisateurLike;
        }
    }
}
