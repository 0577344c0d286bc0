package brisaren.framework.secure.user;

import brisaren.framework.secure.history.FWSecureHistory;
import brisaren.globall.db.BApplication;
import brisaren.globall.db.BEntity;
import brisaren.globall.db.BStatement;
import brisaren.globall.db.BTransaction;
import brisaren.jade.common.JadeCodingUtil;

/**
 * Encapsule une association entre un groupe et un utilisateur. Une recherche par groupe et par utilisateur doit pouvoir
 * s'effectuer facilement. Les privilèges octroyés via un groupe sont accessibles via la classe FWSecureGroup.
 * 
 * @see FWSecureGroup
 */
public class FWSecureGroupUser extends FWSecureHistory {
    /**
     * Représentation fonctionnelle de l'utilisateur
     */
    private FWSecureUser entityUser = new FWSecureUser();

    /**
     * Clé identifiant du groupe concerné
     */
    private String group = "";

    /**
     * Clé identifiant de l'utilisateur concerné
     */
    private String user = "";

    private static final long serialVersionUID = 1L;

    // Tables
    /**
     * Nom du champ spy des liens utilisateurs-groups
     */
    protected static String tableSpy = "PSPY";

    /**
     * Nom de la colonne contenant les groups
     */
    protected static String tableGroup = "KGROUP";

    /**
     * Nom de la colonne contenant les utilisateurs (users)
     */
    protected static String tableUser = "KUSER";

    // Table
    /**
     * Table principale contenant la liste des liens entre utilisateurs et groups
     */
    protected static String table = "FWSGUP";

    /**
     * Crée une nouvelle instance de la classe FWSecureGroupUser.
     */
    public FWSecureGroupUser() {
        // Do nothing.
    }

    /**
     * @see brisaren.globall.db.BEntity#_afterRetrieveWithResultSet(brisaren.globall.db.BStatement)
     */
    @Override
    protected final void _afterRetrieveWithResultSet(BStatement statement) throws Exception {
        // The session must be set before read, which fills entityUser from the user columns joined
        // into the same result set by _getFrom.
        entityUser.setSession(getSession());
        entityUser.read(statement);
    }

    /**
     * @see brisaren.framework.secure.history.FWSecureHistory#_beforeAdd(brisaren.globall.db.BTransaction)
     */
    @Override
    protected final void _beforeAdd(BTransaction transaction) throws Exception {
        // Recherche de l'historique
        FWSecureGroupUsers all = new FWSecureGroupUsers();

        // The history search is limited to the same user and group pair, using the values held at
        // the time of the call.
        all.setForUser(user);
        all.setForGroup(group);

        // The histories are set before delegating to the parent hook, so the search is in place
        // when that hook runs.
        setHistories(all);

        // ...et continuation de l'exécution de _beforeAdd
        super._beforeAdd(transaction);
    }

    /**
     * @see brisaren.framework.secure.history.FWSecureHistory#_beforeUpdate(brisaren.globall.db.BTransaction)
     */
    @Override
    protected final void _beforeUpdate(BTransaction transaction) throws Exception {
        FWSecureGroupUsers all = new FWSecureGroupUsers();

        // This is the same pair filter as _beforeAdd, built from the values currently held, and
        // set before the parent hook runs.
        all.setForUser(user);
        all.setForGroup(group);

        setHistories(all);

        // ...et continuation de l'exécution de _beforeUpdate
        super._beforeUpdate(transaction);
    }

    /**
     * @see brisaren.framework.secure.history.FWSecureHistory#_copyPointersFromEntity(brisaren.globall.db.BEntity)
     */
    @Override
    protected final void _copyPointersFromEntity(BEntity entity) throws Exception {
        FWSecureGroupUser my = (FWSecureGroupUser) entity;

        // The user data is copied into this entity's own entityUser object, which _resetPointers
        // replaces rather than shares.
        entityUser.copyDataFromEntity(my.getEntityUser());
    }

    /**
     * @see brisaren.globall.db.BEntity#_getFrom(brisaren.globall.db.BStatement)
     */
    @Override
    protected final String _getFrom(BStatement statement) {
        // With default names and collection prefix C, this gives "C FWSGUP INNER JOIN C <user
        // table> ON (C FWSGUP.KUSER=C <user table>.<user column>)". Because the join is inner, a
        // link whose user has no user row is not returned.
        return _getCollection() + _getTableName() + " INNER JOIN " + _getCollection() + FWSecureUser.table + " ON ("
                + _getCollection() + _getTableName() + "." + FWSecureGroupUser.tableUser + "=" + _getCollection()
                + getEntityUser()._getTableName() + "." + FWSecureUser.tableUser + ") ";
    }

    /**
     * @see brisaren.globall.db.BEntity#_getTableName()
     */
    @Override
    protected final String _getTableName() {
        // This returns the static table name, which _init may replace for all instances.
        return FWSecureGroupUser.table;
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
                // Each key falls back to the current static value; the last configuration loaded
                // applies to all instances.
                FWSecureGroupUser.table = app.getProperty("table.secure.groupuser", FWSecureGroupUser.table);
                FWSecureGroupUser.tableSpy = app.getProperty("table.secure.groupuser.spy", FWSecureGroupUser.tableSpy);
                FWSecureGroupUser.tableGroup = app.getProperty("table.secure.groupuser.group",
                        FWSecureGroupUser.tableGroup);
                FWSecureGroupUser.tableUser = app.getProperty("table.secure.groupuser.user",
                        FWSecureGroupUser.tableUser);
            }
        } catch (Exception e) {
            // Exceptions are reported and not rethrown; names already assigned stay in effect.
            JadeCodingUtil.catchException(this, "_init", e);
        }
    }

    /**
     * @see brisaren.framework.secure.history.FWSecureHistory#_readProperties(brisaren.globall.db.BStatement)
     */
    @Override
    protected final void _readProperties(BStatement statement) throws Exception {
        // The parent reads its own history columns first; group and user come after from the same
        // row.
        super._readProperties(statement);

        group = statement.dbReadString(FWSecureGroupUser.tableGroup);
        user = statement.dbReadString(FWSecureGroupUser.tableUser);
    }

    /**
     * @see brisaren.framework.secure.history.FWSecureHistory#_resetPointers()
     */
    @Override
    protected final void _resetPointers() {
        // A fresh FWSecureUser is created, so no data from a previous row stays attached.
        entityUser = new FWSecureUser();
    }

    /**
     * @see brisaren.globall.db.BEntity#_validate(brisaren.globall.db.BStatement)
     */
    @Override
    protected final void _validate(BStatement statement) {
        // The parent validation runs first; both identifiers are then mandatory.
        super._validate(statement);

        _propertyMandatory(statement.getTransaction(), getGroup(), "ERROR Invalid group identifier");
        _propertyMandatory(statement.getTransaction(), getUser(), "ERROR Invalid user identifier");
    }

    /**
     * @see brisaren.globall.db.BEntity#_writePrimaryKey(brisaren.globall.db.BStatement)
     */
    @Override
    protected final void _writePrimaryKey(BStatement statement) throws Exception {
        // The parent writes its key parts before the group and user parts are added.
        super._writePrimaryKey(statement);

        if (_getAction() == 5) {
            // Pour l'action 5, les clés sont écrites sans le préfixe de la table
            statement.writeKey(FWSecureGroupUser.tableGroup, _dbWriteString(statement.getTransaction(), getGroup(),
                    "Group identifier"));
            statement.writeKey(FWSecureGroupUser.tableUser, _dbWriteString(statement.getTransaction(), getUser(),
                    "User identifier"));
        } else {
            // Outside action 5 the keys are qualified with collection and table, so they stay
            // unambiguous when the query joins the user table, which may share column names.
            statement.writeKey(_getCollection() + _getTableName() + "." + FWSecureGroupUser.tableGroup, _dbWriteString(
                    statement.getTransaction(), getGroup(), "Group identifier"));
            statement.writeKey(_getCollection() + _getTableName() + "." + FWSecureGroupUser.tableUser, _dbWriteString(
                    statement.getTransaction(), getUser(), "User identifier"));
        }
    }

    /**
     * @see brisaren.globall.db.BEntity#_writeProperties(brisaren.globall.db.BStatement)
     */
    @Override
    protected final void _writeProperties(BStatement statement) throws Exception {
        super._writeProperties(statement);
        // The parent fields come first; group and user are written unqualified, as plain columns
        // of the link table.
        statement.writeField(FWSecureGroupUser.tableGroup, _dbWriteString(statement.getTransaction(), getGroup(),
                "Group identifier"));
        statement.writeField(FWSecureGroupUser.tableUser, _dbWriteString(statement.getTransaction(), getUser(),
                "User identifier"));
    }

    /**
     * Retourne la représentation fonctionnelle de l'utilisateur de ce lien utilisateur-groupe.
     * 
     * @return la représentation fonctionnelle de l'utilisateur.
     */
    public FWSecureUser getEntityUser() {
        return entityUser;
    }

    /**
     * Retourne l'identifiant du groupe de ce lien utilisateur-groupe.
     * 
     * @return l'identifiant du groupe de ce lien.
     */
    public final String getGroup() {
        return group;
    }

    /**
     * Retourne l'identifiant de l'utilisateur de ce lien utilisateur-groupe.
     * 
     * @return l'identifiant de l'utilisateur.
     */
    public final String getUser() {
        return user;
    }

    /**
     * Définit l'identifiant du groupe de ce lien utilisateur-groupe.
     * 
     * @param newGroup
     *            l'identifiant du groupe de ce lien.
     */
    public final void setGroup(String newGroup) {
        // The value is stored as given, null included; _beforeAdd and _beforeUpdate pass it on to
        // the history search.
        group = newGroup;
    }

    /**
     * Définit l'identifiant de l'utilisateur de ce lien utilisateur-groupe.
     * 
     * @param newUser
     *            l'identifiant de l'utilisateur.
     */
    public final void setUser(String newUser) {
        // The value is stored as given, null included; _beforeAdd and _beforeUpdate pass it on to
        // the history search.
        user = newUser;
    }
}
