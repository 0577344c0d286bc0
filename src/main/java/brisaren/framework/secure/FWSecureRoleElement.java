/*
 * Maps one row of a role-to-element rights table: a role and an element form the key, and four Y/N
 * flags say whether that role may read, add, update or remove the element. Table and column names
 * start as built-in defaults and can be replaced from application properties when the entity
 * initialises. After that, the read, validate and write hooks all use the replaced names. Setters
 * normalise their input, while values read from the database are stored as found.
 */
package brisaren.framework.secure;

import brisaren.globall.db.BApplication;
import brisaren.globall.db.BEntity;
import brisaren.globall.db.BStatement;
import brisaren.jade.common.JadeCodingUtil;

public class FWSecureRoleElement extends BEntity {

    private static final long serialVersionUID = 1L;
    /**
     * Role and element stay null until they are set or read. The flags start as "N", so a new
     * entry grants nothing.
     */
    private String element = null;
    private String isAdd = "N";
    private String isRead = "N";
    private String isRemove = "N";
    private String isUpdate = "N";
    private String role = null;
    private String table = "FWSREP";
    private String tableElement = "KELEMENT";
    private String tableIsAdd = "FISADD";
    private String tableIsRead = "FISREAD";
    private String tableIsRemove = "FISREMOVE";
    private String tableIsUpdate = "FISUPDATE";
    private String tableRole = "KROLE";
    private String tableSpy = "PSPY";

    @Override
    protected final String _getTableName() {
        return table;
    }

    @Override
    protected final void _init() {
        super._init();

        try {
            BApplication application = getSession().getApplication();
            // Each getProperty call passes the current name as its fallback, so a missing key
            // keeps the built-in name. With no application at all, every default is kept.
            if (application != null) {
                table = application.getProperty("table.secure.roleelement",
                        table);
                tableSpy = application.getProperty(
                        "table.secure.roleelement.spy", tableSpy);
                tableRole = application.getProperty(
                        "table.secure.roleelement.role", tableRole);
                tableElement = application.getProperty(
                        "table.secure.roleelement.element", tableElement);
                tableIsRead = application.getProperty(
                        "table.secure.roleelement.isread", tableIsRead);
                tableIsAdd = application.getProperty(
                        "table.secure.roleelement.isadd", tableIsAdd);
                tableIsUpdate = application.getProperty(
                        "table.secure.roleelement.isupdate", tableIsUpdate);
                tableIsRemove = application.getProperty(
                        "table.secure.roleelement.isremove", tableIsRemove);
            }
        } catch (Exception e) {
            // A failure is handed to catchException and initialisation carries on. Names assigned
            // before the failure keep their overrides, and the rest keep their defaults.
            JadeCodingUtil
                    .catchException(
                            this,
                            "_init",
                            e);
        }
    }

    @Override
    protected final void _readProperties(BStatement statement) throws Exception {
        // Values are assigned straight to the fields, bypassing the setters, so a stored flag such
        // as "y" or "" is kept as is rather than turned into "Y" or "N".
        role = statement.dbReadString(tableRole);
        element = statement.dbReadString(tableElement);
        isRead = statement.dbReadString(tableIsRead);
        isAdd = statement.dbReadString(tableIsAdd);
        isUpdate = statement.dbReadString(tableIsUpdate);
        isRemove = statement.dbReadString(tableIsRemove);
    }

    @Override
    protected final void _validate(BStatement statement) {
        // Both key parts are checked as mandatory through _propertyMandatory against the
        // statement's transaction.
        _propertyMandatory(statement.getTransaction(), getRole(),
                "ERROR Invalid role identifier");
        _propertyMandatory(statement.getTransaction(), getElement(),
                "ERROR Invalid element identifier");
    }

    @Override
    protected final void _writePrimaryKey(BStatement statement)
            throws Exception {
        // The key is the pair of role and element, so one row holds the rights of one role on one
        // element.
        statement.writeKey(tableRole,
                _dbWriteString(statement.getTransaction(), getRole(),
                "Role identifier"));
        statement.writeKey(tableElement,
                _dbWriteString(statement.getTransaction(), getElement(),
                "Element identifier"));
    }

    @Override
    protected void _writeProperties(BStatement statement) throws Exception {
        // The key columns are written again as ordinary fields along with the four flags, so the
        // write covers role, element and all four flags.
        statement.writeField(tableRole,
                _dbWriteString(statement.getTransaction(), getRole(),
                "Role identifier"));
        statement.writeField(tableElement,
                _dbWriteString(statement.getTransaction(), getElement(),
                "Element identifier"));
        statement.writeField(tableIsRead,
                _dbWriteString(statement.getTransaction(), getIsRead(),
                "Read flag"));
        statement.writeField(tableIsAdd,
                _dbWriteString(statement.getTransaction(), getIsAdd(),
                "Add flag"));
        statement.writeField(tableIsUpdate,
                _dbWriteString(statement.getTransaction(), getIsUpdate(),
                "Update flag"));
        statement.writeField(tableIsRemove,
                _dbWriteString(statement.getTransaction(), getIsRemove(),
                "Remove flag"));
    }

    public final String getElement() {
        return element;
    }

    public final String getIsAdd() {return isAdd;}

    public final String getIsRead() {return isRead;}

    public final String getIsRemove() {return isRemove;}

    public final String getIsUpdate() {return isUpdate;}

    public final String getRole() {
        return role;
    }

    public final void setElement(String newElement) {
        // Null becomes "", so getElement returns null only before any set or read.
        if (newElement == null) {
            element = "";
        } else {
            element = newElement;
        }
    }

    public final void setIsAdd(String newIsAdd) {
        // Only "Y" in either case yields "Y"; null, "", "yes" or any other text yields "N". The
        // same rule applies to the other three flag setters.
        if ((newIsAdd == null) || (newIsAdd.equals(""))
                || (!newIsAdd.equalsIgnoreCase("Y"))) {
            isAdd = "N";
        } else {
            isAdd = "Y";
        }
    }

    public final void setIsRead(String newIsRead) {
        if ((newIsRead == null) || (newIsRead.equals(""))
                || (!newIsRead.equalsIgnoreCase("Y"))) {
            isRead = "N";
        } else {
            isRead = "Y";
        }
    }

    public final void setIsRemove(String newIsRemove) {
        if ((newIsRemove == null) || (newIsRemove.equals(""))
                || (!newIsRemove.equalsIgnoreCase("Y"))) {
            isRemove = "N";
        } else {
            isRemove = "Y";
        }
    }

    public final void setIsUpdate(String newIsUpdate) {
        if ((newIsUpdate == null) || (newIsUpdate.equals(""))
                || (!newIsUpdate.equalsIgnoreCase("Y"))) {
            isUpdate = "N";
        } else {
            isUpdate = "Y";
        }
    }

    public final void setRole(String newRole) {
        if (newRole == null) {
            role = "";
        } else {
            role = newRole;
        }
    }
}
