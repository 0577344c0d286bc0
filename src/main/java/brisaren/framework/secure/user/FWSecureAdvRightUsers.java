package brisaren.framework.secure.user;

import brisaren.globall.db.BApplication;
import brisaren.globall.db.BEntity;
import brisaren.globall.db.BManager;
import brisaren.globall.db.BStatement;
import brisaren.jade.common.JadeCodingUtil;

/**
 * Réalise une recherche d'advanced rights assignés à un ou plusieurs utilisateurs, filtrée par utilisateur et/ou par
 * advanced right.
 */
public final class FWSecureAdvRightUsers extends BManager {
    /**
     * Condition de recherche concernant les utilisateurs dont les droits avancés sont recherchés (exact match)
     */
    private String forUser = "";

    /**
     * Condition de recherche concernant les droits avancés associés à un/des utilisateurs (exact match)
     */
    private String forAdvRight = "";

    /**
     * Nom de la colonne contenant les avancés rights assignés aux utilisateurs
     */
    private static String tableAdvRight = "KADVRIGHT";

    /**
     * Nom de la colonne contenant les identifiants des utilisateurs
     */
    private static String tableUser = "KUSER";

    private static final long serialVersionUID = 1L;

    /**
     * Crée une nouvelle instance de la classe FWSecureAdvRightUsers.
     */
    public FWSecureAdvRightUsers() {
    }

    /**
     * @see brisaren.globall.db.BManager#_getOrder(BStatement)
     */
    @Override
    protected String _getOrder(BStatement statement) {
        // Results are sorted by user first, then by right.
        return FWSecureAdvRightUsers.tableUser + "," + FWSecureAdvRightUsers.tableAdvRight;
    }

    /**
     * @see brisaren.globall.db.BManager#_getWhere(BStatement)
     */
    @Override
    protected String _getWhere(BStatement statement) {
        // This returns an empty string when neither filter is set. With both set it gives
        // "KADVRIGHT=<written right> AND KUSER=<written user>".
        String where = "";
        String forTemp = getForAdvRight();

        // An empty filter adds no condition.
        if (forTemp.length() != 0) {
            // Here where is always empty; the check keeps the block correct if the filters are
            // reordered.
            if (where.length() != 0) {
                where += " AND ";
            }

            where += FWSecureAdvRightUsers.tableAdvRight + "="
                    + _dbWriteString(statement.getTransaction(), forTemp);
        }

        // This variable is reused for the user filter, which is appended after the right filter.
        forTemp = getForUser();

        if (forTemp.length() != 0) {
            if (where.length() != 0) {
                where += " AND ";
            }

            where += FWSecureAdvRightUsers.tableUser + "=" + _dbWriteString(statement.getTransaction(), forTemp);
        }

        return where;
    }

    /**
     * @see brisaren.globall.db.BManager#_init()
     */
    @Override
    protected final void _init() {
        super._init();

        try {
            BApplication app = getSession().getApplication();

            if (app != null) {
                // The same property keys as FWSecureAdvRightUser's column names.
                FWSecureAdvRightUsers.tableAdvRight = app.getProperty("table.secure.advrightuser.advright",
                        FWSecureAdvRightUsers.tableAdvRight);
                FWSecureAdvRightUsers.tableUser = app.getProperty("table.secure.advrightuser.user",
                        FWSecureAdvRightUsers.tableUser);
            }
        } catch (Exception e) {
            JadeCodingUtil.catchException(this, "_init", e);
        }
    }

    /**
     * @see brisaren.globall.db.BManager#_newEntity()
     */
    @Override
    protected BEntity _newEntity() throws Exception {
        // Each result row is mapped to an FWSecureAdvRightUser.
        return new FWSecureAdvRightUser();
    }

    /**
     * Retourne les droits avancés recherchés.
     * 
     * @return les droits avancés recherchés.
     */
    public String getForAdvRight() {
        return forAdvRight;
    }

    /**
     * Retourne les utilisateurs dont les droits avancés sont recherchés.
     * 
     * @return les utilisateurs dont les droits avancés sont recherchés.
     */
    public String getForUser() {
        return forUser;
    }

    /**
     * Définit les droits avancés recherchés.
     * 
     * @param newForAdvRight
     *            les droits avancés recherchés.
     */
    public void setForAdvRight(String newForAdvRight) {
        // Null is turned into "" so that length() in _getWhere never sees null.
        if (newForAdvRight == null) {
            forAdvRight = "";
        } else {
            forAdvRight = newForAdvRight;
        }
    }

    /**
     * Définit les utilisateurs dont les droits avancés sont recherchés.
     * 
     * @param newForUser
     *            les utilisateurs dont les droits avancés sont recherchés.
     */
    public void setForUser(String newForUser) {
        // Null is turned into "" so that length() in _getWhere never sees null.
        if (newForUser == null) {
            forUser = "";
        } else {
            forUser = newForUser;
        }
    }
}
