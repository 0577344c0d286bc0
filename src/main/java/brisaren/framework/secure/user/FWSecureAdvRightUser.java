package brisaren.framework.secure.user;

import brisaren.globall.db.BApplication;
import brisaren.globall.db.BEntity;
import brisaren.globall.db.BStatement;
import brisaren.jade.common.JadeCodingUtil;

/**
 * Représente une affectation d'un droit avancé à un utilisateur.
 */
public class FWSecureAdvRightUser extends BEntity {
    /**
     * Advanced right de l'utilisateur
     */
    private String advRight = "";

    /**
     * Utilisateur de l'advanced right concerné
     */
    private String user = "";

    /**
     * Nom de la colonne contenant l'advanced right
     */
    protected static String tableAdvRight = "KADVRIGHT";

    /**
     * Nom de la colonne contenant l'identifiant de l'utilisateur
     */
    protected static String tableUser = "KUSER";

    // Tables
    /**
     * Nom du champ spy des advanced right des utilisateurs
     */
    protected static String tableSpy = "PSPY";

    // Table
    /**
     * Table principale contenant la liste des advanced right pour les utilisateurs(advanced _right user)
     */
    protected static String table = "FWSARUP";

    private static final long serialVersionUID = 1L;

    /**
     * Crée une nouvelle instance de la classe FWSecureAdvRightUser.
     */
    public FWSecureAdvRightUser() {
    }

    /**
     * Retourne le nom de la table primaire.
     */
    @Override
    protected final String _getTableName() {
        // This returns the static table name, which _init may replace for all instances.
        return FWSecureAdvRightUser.table;
    }

    /**
     * @see brisaren.globall.db.BEntity#_init()
     */
    @Override
    protected final void _init() {
        super._init();

        try {
            BApplication app = getSession().getApplication();

            if (app != null) {
                // The current static value is the fallback for each key, so missing properties
                // keep the defaults.
                FWSecureAdvRightUser.table = app.getProperty("table.secure.advrightuser",
                        FWSecureAdvRightUser.table);
                FWSecureAdvRightUser.tableSpy = app.getProperty("table.secure.advrightuser.spy",
                        FWSecureAdvRightUser.tableSpy);
                FWSecureAdvRightUser.tableAdvRight = app.getProperty("table.secure.advrightuser.advright",
                        FWSecureAdvRightUser.tableAdvRight);
                FWSecureAdvRightUser.tableUser = app.getProperty("table.secure.advrightuser.user",
                        FWSecureAdvRightUser.tableUser);
            }
        } catch (Exception e) {
            // Exceptions are reported through catchException and not rethrown. Column names set
            // before the failure stay in effect.
            JadeCodingUtil.catchException(this, "_init", e);
        }
    }

    /**
     * @see brisaren.globall.db.BEntity#_readProperties(BStatement)
     */
    @Override
    protected final void _readProperties(BStatement statement) throws Exception {
        // Unlike FWSecureAdvRight, the columns are read through the configurable static names.
        advRight = statement.dbReadString(FWSecureAdvRightUser.tableAdvRight);
        user = statement.dbReadString(FWSecureAdvRightUser.tableUser);
    }

    /**
     * @see brisaren.globall.db.BEntity#_validate(BStatement)
     */
    @Override
    protected final void _validate(BStatement statement) {
        // Both sides of the assignment are mandatory; either one empty fails validation.
        _propertyMandatory(statement.getTransaction(), getAdvRight(), "ERROR Invalid advanced right identifier");
        _propertyMandatory(statement.getTransaction(), getUser(), "ERROR Invalid user identifier");
    }

    /**
     * @see brisaren.globall.db.BEntity#_writePrimaryKey(BStatement)
     */
    @Override
    protected final void _writePrimaryKey(BStatement statement) throws Exception {
        // The key is the pair (advanced right, user), so one user may hold many rights and one
        // right many users, but each pair appears at most once.
        statement.writeKey(FWSecureAdvRightUser.tableAdvRight, _dbWriteString(statement.getTransaction(),
                getAdvRight(), "Advanced right identifier"));
        statement.writeKey(FWSecureAdvRightUser.tableUser, _dbWriteString(statement.getTransaction(), getUser(),
                "User identifier"));
    }

    /**
     * @see brisaren.globall.db.BEntity#_writeProperties(BStatement)
     */
    @Override
    protected final void _writeProperties(BStatement statement) throws Exception {
        // Both key columns are also written as ordinary fields.
        statement.writeField(FWSecureAdvRightUser.tableAdvRight, _dbWriteString(statement.getTransaction(),
                getAdvRight(), "Advanced right identifier"));
        statement.writeField(FWSecureAdvRightUser.tableUser, _dbWriteString(statement.getTransaction(), getUser(),
                "User identifier"));
    }

    /**
     * Retourne l'advanced right de l'utilisateur.
     * 
     * @return l'advanced right de l'utilisateur.
     */
    public final String getAdvRight() {
        return advRight;
    }

    /**
     * Retourne l'identifiant de l'utilisateur.
     * 
     * @return l'identifiant de l'utilisateur.
     */
    public final String getUser() {
        return user;
    }

    /**
     * Définit le droit avancé de l'utilisateur.
     * 
     * @param newAdvRight
     */
    public final void setAdvRight(String newAdvRight) {
        // The value is stored as given, null included.
        advRight = newAdvRight;
    }

    /**
     * Définit l'identifiant de l'utilisateur.
     * 
     * @param newUser
     *            l'identifiant de l'utilisateur.
     */
    public final void setUser(String newUser) {
        // The value is stored as given, null included.
        user = newUser;
    }
}
