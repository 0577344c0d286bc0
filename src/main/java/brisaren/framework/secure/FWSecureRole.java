/*
 * Maps one role row, an identifier plus a comment, to the database through the BEntity hooks.
 * _init resolves the table and column names that the read, write, key and validation hooks then
 * use.
 */
package brisaren.framework.secure;

import brisaren.globall.db.BApplication;
import brisaren.globall.db.BEntity;
import brisaren.globall.db.BStatement;
import brisaren.jade.common.JadeCodingUtil;

/**
 * Encapsule un rôle (identifiant et commentaire). Les éléments, utilisateurs et groupes d'un rôle sont gérés par
 * FWSecureRoleElement, FWSecureRoleUser et FWSecureRoleGroup.
 */
public class FWSecureRole extends BEntity {
    private static final long serialVersionUID = 1L;

    /**
     * Table and column names are static and not final, so one _init call changes them for every
     * role instance in the JVM, subclasses included.
     */
    protected static String table = "FWSROLP";
    protected static String tableComment = "FCOMMENT";
    protected static String tableRole = "KROLE";

    private String comment = "";
    private String role = "";

    public FWSecureRole() {
        // Do nothing.
    }

    @Override
    protected final String _getTableName() {
        return FWSecureRole.table;
    }

    @Override
    protected final void _init() {
        super._init();
        try {
            BApplication app = getSession().getApplication();
            if (app != null) {
                // Each name keeps its current value when the property is absent, so the defaults
                // survive a partial configuration.
                FWSecureRole.table = app.getProperty("table.secure.role", FWSecureRole.table);
                FWSecureRole.tableRole = app.getProperty("table.secure.role.role", FWSecureRole.tableRole);
                FWSecureRole.tableComment = app.getProperty("table.secure.role.comment", FWSecureRole.tableComment);
            }
        } catch (Exception e) {
            // A failure here is reported but not rethrown, so the previous names stay in use.
            JadeCodingUtil.catchException(this, "_init", e);
        }
    }

    @Override
    protected final void _readProperties(BStatement statement) throws Exception {
        role = statement.dbReadString(FWSecureRole.tableRole);
        comment = statement.dbReadString(FWSecureRole.tableComment);
    }

    @Override
    protected final void _validate(BStatement statement) {
        // The identifier is the only mandatory property; the comment may stay empty.
        _propertyMandatory(statement.getTransaction(), getRole(), "ERROR Invalid role identifier");
    }

    @Override
    protected final void _writePrimaryKey(BStatement statement) throws Exception {
        statement.writeKey(FWSecureRole.tableRole, _dbWriteString(statement.getTransaction(), getRole(),
                "Role identifier"));
    }

    @Override
    protected final void _writeProperties(BStatement statement) throws Exception {
        // The identifier is written as a field as well as the key.
        statement.writeField(FWSecureRole.tableRole, _dbWriteString(statement.getTransaction(), getRole(),
                "Role identifier"));
        statement.writeField(FWSecureRole.tableComment, _dbWriteString(statement.getTransaction(), getComment(),
                "Comment"));
    }

    public final String getComment() {
        return comment;
    }

    public final String getRole() {
        return role;
    }

    public final void setComment(String newComment) {
        // Null becomes an empty comment, so getComment never returns null.
        comment = (newComment == null) ? "" : newComment;
    }

    public final void setRole(String newRole) {
        // Null is ignored and keeps the previous identifier, unlike setComment.
        if (newRole != null) {
            role = newRole;
        }
    }
}
