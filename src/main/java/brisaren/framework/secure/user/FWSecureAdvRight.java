package brisaren.framework.secure.user;

import brisaren.globall.db.BApplication;
import brisaren.globall.db.BEntity;
import brisaren.globall.db.BStatement;
import brisaren.jade.common.JadeCodingUtil;

/**
 * Représente un droit avancé (advanced right) pouvant être associé à un utilisateur. Cette classe permet de
 * créer/supprimer/modifier/lire un droit avancé.
 */
public class FWSecureAdvRight extends BEntity {
    /**
     * Comment relative à l'advanced right
     */
    private String comment = "";

    // Properties
    /**
     * Identifiant de l'advanced right
     */
    private String advRight = "";

    // Tables
    /**
     * Nom de la colonne contenant l'identifiant de l'advanced right
     */
    protected static String tableAdvRight = "KADVRIGHT";

    /**
     * Nom de la colonne contenant le commentaire de l'advanced right
     */
    protected static String tableComment = "FCOMMENT";

    // Table
    /**
     * Table principale contenant la liste des advanced right (advanced _right)
     */
    protected static String table = "FWSARP";

    private static final long serialVersionUID = 1L;

    /**
     * Nom du champ spy des advanced right
     */
    protected static String tableSpy = "PSPY";

    /**
     * Crée une nouvelle instance de la classe FWSecureAdvRight.
     */
    public FWSecureAdvRight() {
    }

    /**
     * Retourne le nom de la table primaire.
     */
    @Override
    protected final String _getTableName() {
        // The table name is a static field that _init may overwrite, so this returns whatever was
        // last configured for every instance in the JVM.
        return FWSecureAdvRight.table;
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
                // Each property lookup falls back to the current value, so an unset key keeps the
                // default. Writing to static fields makes the last loaded configuration apply to
                // all instances.
                FWSecureAdvRight.table = app.getProperty("table.secure.advright", FWSecureAdvRight.table);
                FWSecureAdvRight.tableSpy = app.getProperty("table.secure.advright.spy", FWSecureAdvRight.tableSpy);
                FWSecureAdvRight.tableAdvRight = app.getProperty("table.secure.advright.advright",
                        FWSecureAdvRight.tableAdvRight);
                FWSecureAdvRight.tableComment = app.getProperty("table.secure.advright.comment",
                        FWSecureAdvRight.tableComment);
            }
        } catch (Exception e) {
            // Failures are passed to catchException rather than rethrown, so initialisation
            // continues with whatever names were already set.
            JadeCodingUtil.catchException(this, "_init", e);
        }
    }

    /**
     * @see brisaren.globall.db.BEntity#_readProperties(BStatement)
     */
    @Override
    protected final void _readProperties(BStatement statement) throws Exception {
        // These use the column names held in tableAdvRight and tableComment, which _init may
        // load, when reading or writing.
        advRight = statement.dbReadString(FWSecureAdvRight.tableAdvRight);
        comment = statement.dbReadString(FWSecureAdvRight.tableComment);
    }

    /**
     * @see brisaren.globall.db.BEntity#_validate(BStatement)
     */
    @Override
    protected final void _validate(BStatement statement) {
        // Only the identifier is required; an empty comment is accepted.
        _propertyMandatory(statement.getTransaction(), getAdvRight(), "ERROR Invalid advanced right identifier");
    }

    /**
     * @see brisaren.globall.db.BEntity#_writePrimaryKey(BStatement)
     */
    @Override
    protected final void _writePrimaryKey(BStatement statement) throws Exception {
        // The identifier alone forms the key, so there is one row per advanced right.
        statement.writeKey(FWSecureAdvRight.tableAdvRight, _dbWriteString(statement.getTransaction(), getAdvRight(),
                "Advanced right identifier"));
    }

    /**
     * @see brisaren.globall.db.BEntity#_writeProperties(BStatement)
     */
    @Override
    protected final void _writeProperties(BStatement statement) throws Exception {
        // The identifier is written both as key and as an ordinary field.
        statement.writeField(FWSecureAdvRight.tableAdvRight, _dbWriteString(statement.getTransaction(), getAdvRight(),
                "Advanced right identifier"));
        statement.writeField(FWSecureAdvRight.tableComment, _dbWriteString(statement.getTransaction(), getComment(),
                "Comment"));
    }

    /**
     * Retourne l'identifiant du droit avancé.
     * 
     * @return l'identifiant du droit avancé.
     */
    public final String getAdvRight() {
        return advRight;
    }

    /**
     * Retourne une description de ce à quoi sert le droit avancé.
     * 
     * @return la description du droit avancé.
     */
    public final String getComment() {
        return comment;
    }

    /**
     * Définit l'identifiant du droit avancé.
     * 
     * @param newAdvRight
     */
    public final void setAdvRight(String newAdvRight) {
        // The value is stored as given, null included.
        advRight = newAdvRight;

    }

    /**
     * Définit la description du droit avancé.
     * 
     * @param newComment
     */
    public final void setComment(String newComment) {
        comment = newComment;
    }
}
