package brisaren.framework.secure.user;

import brisaren.globall.db.BApplication;
import brisaren.globall.db.BEntity;
import brisaren.globall.db.BStatement;
import brisaren.jade.common.JadeCodingUtil;
import brisaren.jade.log.JadeLogger;

/**
 * Encapsule les données relatives à un groupe. Cette classe gère le groupe et son contenu. Les utilisateurs associés au
 * groupe sont appelés via la classe FWSecureGroupUsers. Les droits assignés à un groupe sont ici décrits.
 */
public class FWSecureGroup extends BEntity {
    /**
     * Commentaire rapide décrivant l'objectif du groupe
     */
    private String comment = "";

    /**
     * Identifiant du groupe à encapsuler
     */
    private String group = "";

    /**
     * Nom complet du groupe
     */
    private String name = "";

    /**
     * Droit donné à l'ensemble des membres du groupe
     */
    private String right = "";

    private static final long serialVersionUID = 1L;

    // Tables
    /**
     * Nom du champ spy des groups
     */
    protected static String tableSpy = "PSPY";

    /**
     * Nom de la colonne contenant l'identifiant du group
     */
    protected static String tableGroup = "KGROUP";

    /**
     * Nom de la colonne contenant le droit associé au group
     */
    protected static String tableRight = "FRIGHT";

    /**
     * Nom de la colonne contenant le nom du group
     */
    protected static String tableName = "FNAME";

    /**
     * Nom de la colonne contenant le commentaire du group
     */
    protected static String tableComment = "FCOMMENT";

    // Table
    /**
     * Table principale contenant la liste des groups
     */
    protected static String table = "FWSGRPP";

    /**
     * Crée une nouvelle instance de la classe FWSecureGroup.
     */
    public FWSecureGroup() {
        // Do nothing.
    }

    /**
     * @see brisaren.globall.db.BEntity#_getTableName()
     */
    @Override
    protected final String _getTableName() {
        // This returns the static table name, which _init may replace for all instances.
        return FWSecureGroup.table;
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
                // Each key falls back to the current static value. Writing statics makes the last
                // configuration apply to every FWSecureGroup.
                FWSecureGroup.table = app.getProperty("table.secure.group", FWSecureGroup.table);
                FWSecureGroup.tableSpy = app.getProperty("table.secure.group.spy", FWSecureGroup.tableSpy);
                FWSecureGroup.tableGroup = app.getProperty("table.secure.group.group", FWSecureGroup.tableGroup);
                FWSecureGroup.tableRight = app.getProperty("table.secure.group.right", FWSecureGroup.tableRight);
                FWSecureGroup.tableName = app.getProperty("table.secure.group.name", FWSecureGroup.tableName);
                FWSecureGroup.tableComment = app.getProperty("table.secure.group.comment",
                        FWSecureGroup.tableComment);
            }
        } catch (Exception e) {
            // Exceptions are reported and not rethrown; names already assigned stay in effect.
            JadeCodingUtil.catchException(this, "_init", e);
        }
    }

    /**
     * @see brisaren.globall.db.BEntity#_readProperties(BStatement)
     */
    @Override
    protected final void _readProperties(BStatement statement) throws Exception {
        // The name is neither read nor written here, so it keeps its in-memory value.
        group = statement.dbReadString(FWSecureGroup.tableGroup);
        right = statement.dbReadString(FWSecureGroup.tableRight);
        comment = statement.dbReadString(FWSecureGroup.tableComment);
    }

    /**
     * @see brisaren.globall.db.BEntity#_validate(BStatement)
     */
    @Override
    protected final void _validate(BStatement statement) {
        // Only the group identifier is required; right and comment may be empty.
        _propertyMandatory(statement.getTransaction(), getGroup(), "ERROR Invalid group identifier");
    }

    /**
     * @see brisaren.globall.db.BEntity#_writePrimaryKey(BStatement)
     */
    @Override
    protected final void _writePrimaryKey(BStatement statement) throws Exception {
        // The group identifier alone forms the key, so there is one row per group.
        statement.writeKey(FWSecureGroup.tableGroup, _dbWriteString(statement.getTransaction(), getGroup(),
                "Group identifier"));
    }

    /**
     * @see brisaren.globall.db.BEntity#_writeProperties(BStatement)
     */
    @Override
    protected final void _writeProperties(BStatement statement) throws Exception {
        statement.writeField(FWSecureGroup.tableGroup, _dbWriteString(statement.getTransaction(), getGroup(),
                "Group identifier"));
        // The right is stored as held. Through setRight it is either "" or one of the seven
        // accepted values.
        statement.writeField(FWSecureGroup.tableRight, _dbWriteString(statement.getTransaction(), getRight(), "Right"));
        statement.writeField(FWSecureGroup.tableComment, _dbWriteString(statement.getTransaction(), getComment(),
                "Comment"));
    }

    /**
     * Retourne le commentaire associé au groupe.
     * 
     * @return le commentaire.
     */
    public final String getComment() {
        return comment;
    }

    /**
     * Retourne l'identifiant du groupe.
     * 
     * @return l'identifiant du groupe.
     */
    public final String getGroup() {
        return group;
    }

    /**
     * Retourne le nom complet du groupe.
     * 
     * @return le nom complet du groupe.
     * 
     * @deprecated
     */
    @Deprecated
    public final String getName() {
        return name;
    }

    /**
     * Retourne le droit relatif à ce groupe.
     * 
     * @return le droit associé à ce groupe.
     */
    public final String getRight() {
        return right;
    }

    /**
     * Indique une description rapide du groupe.
     * 
     * @param newComment
     */
    public final void setComment(String newComment) {
        // Null becomes "", so the comment is never null after this setter.
        if (newComment == null) {
            comment = "";
        } else {
            comment = newComment;
        }
    }

    /**
     * Définit l'identifiant du groupe.
     * 
     * @param newGroup
     */
    public final void setGroup(String newGroup) {
        // Null is ignored and the previous identifier is kept, unlike setComment, which stores "".
        if (newGroup == null) {
            return;
        }

        group = newGroup;
    }

    /**
     * Définit le nom complet du groupe.
     * 
     * @param newName
     * 
     * @deprecated
     */
    @Deprecated
    public final void setName(String newName) {
        if (newName == null) {
            name = "";
        }
    }

    /**
     * Définit le droit relatif à ce groupe. Les droits autorisés sont les suivants : ADMINISTRATOR, EDITOR, MANAGER,
     * AUTHOR, READER, DEPOSITOR, NOACCESS.
     * 
     * @param newRight
     */
    public final void setRight(String newRight) {
        // Null or "" leaves the current right unchanged, so this setter cannot clear a right once
        // it is set.
        if ((newRight == null) || newRight.equals("")) {
            return;
        }

        // The comparison is case-sensitive: "READER" is accepted but "reader" is rejected.
        if (newRight.equals("ADMINISTRATOR") || newRight.equals("EDITOR") || newRight.equals("MANAGER")
                || newRight.equals("AUTHOR") || newRight.equals("READER") || newRight.equals("DEPOSITOR")
                || newRight.equals("NOACCESS")) {
            right = newRight;
        } else {
            // An unknown value only logs a warning; no exception is thrown and the previous right
            // remains.
            JadeLogger.warn(this, "Unknown right:" + newRight + ". Right was not modified.");
        }
    }
}
