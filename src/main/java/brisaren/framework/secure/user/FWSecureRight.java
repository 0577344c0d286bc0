package brisaren.framework.secure.user;

import brisaren.globall.db.BApplication;
import brisaren.globall.db.BEntity;
import brisaren.globall.db.BStatement;
import brisaren.jade.common.JadeCodingUtil;

/**
 * Type métier : Droit.
 * 
 * <br>
 * Base de données utilisée (par défaut): FWSRGTP.
 */
public class FWSecureRight extends BEntity {
    private static final long serialVersionUID = 1L;

    /**
     * These are defaults overwritten in _init from application properties. Being static, the
     * configured names are shared by every FWSecureRight.
     */
    protected static String table = "FWSRGTP";
    protected static String tableComment = "FCOMMENT";
    protected static String tableRight = "KRIGHT";
    protected static String tableSpy = "PSPY";

    private String comment = "";
    private String right = "";

    /**
     * Le nom de la table de ce type d'entités.
     * 
     * @return java.lang.String
     */
    @Override
    protected final java.lang.String _getTableName() {
        // The table name is read on each call, so the name set by _init takes effect.
        return table;
    }

    @Override
    protected final void _init() {
        super._init();

        // Préparer les tables utilisées
        try {
            BApplication application = getSession().getApplication();
            if (application != null) {
                table = application.getProperty("table.secure.right", table);
                tableSpy = application.getProperty("table.secure.right.spy", tableSpy);
                tableRight = application.getProperty("table.secure.right.right", tableRight);
                tableComment = application.getProperty("table.secure.right.comment", tableComment);
            }
        } catch (Exception e) {
            JadeCodingUtil.catchException(this, "_init", e);
        }
    }

    /**
     * @param statement
     *                  brisaren.globall.db.BStatement
     */
    @Override
    protected final void _readProperties(BStatement statement) throws Exception {
        // Only the right and comment columns are loaded into the entity.
        right = statement.dbReadString(tableRight);
        comment = statement.dbReadString(tableComment);
    }

    /**
     * @param statement
     *                  brisaren.globall.db.BStatement
     */
    @Override
    protected final void _validate(BStatement statement) {
        // Clef primaire obligatoire
        _propertyMandatory(statement.getTransaction(), getRight(), "ERROR Invalid right identifier");
    }

    /**
     * @param statement
     *                  brisaren.globall.db.BStatement
     */
    @Override
    protected final void _writePrimaryKey(BStatement statement) throws Exception {
        // Rows are addressed by the right identifier alone.
        statement.writeKey(
                tableRight,
                _dbWriteString(statement.getTransaction(), getRight(), "Right identifier"));
    }

    /**
     * @param statement
     *                  brisaren.globall.db.BStatement
     */
    @Override
    protected final void _writeProperties(BStatement statement) throws Exception {
        // The right identifier is written as a field as well as used as the key.
        statement.writeField(
                tableRight,
                _dbWriteString(statement.getTransaction(), getRight(), "Right identifier"));
        statement.writeField(
                tableComment,
                _dbWriteString(statement.getTransaction(), getComment(), "Comment"));
    }

    /**
     * getter pour la propriété comment.
     * 
     * @return java.lang.String
     */
    public final java.lang.String getComment() {
        return comment;
    }

    /**
     * getter pour la propriété right.
     * 
     * @return java.lang.String
     */
    public final java.lang.String getRight() {
        return right;
    }

    /**
     * setter pour la propriété comment.
     * 
     * @param newComment
     *                   java.lang.String
     */
    public final void setComment(java.lang.String newComment) {
        // Unlike the manager filters, these setters keep null as given.
        comment = newComment;
    }

    /**
     * setter pour la propriété right.
     * 
     * @param newRight
     *                 java.lang.String
     */
    public final void setRight(java.lang.String newRight) {
        right = newRight;
    }
}
