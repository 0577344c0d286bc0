/*
 * Holds a list of role-element rights rows and answers whether a role has a given right on a
 * dotted element path. Query filters are set through the for, from and like fields and turned into
 * an SQL condition, with results ordered by role then element. The column names can be replaced
 * from the same properties the entity reads. The rights check works only on rows already loaded
 * into the manager: it walks the element's path from the full name back to its shortest prefix. At
 * each level it prefers an entry for the exact role over a "*" entry.
 */
package brisaren.framework.secure;

import brisaren.globall.db.BApplication;
import brisaren.globall.db.BEntity;
import brisaren.globall.db.BManager;
import brisaren.globall.db.BStatement;
import brisaren.jade.common.JadeCodingUtil;
import brisaren.jade.log.JadeLogger;

import java.util.Vector;

public class FWSecureRoleElements extends BManager {

    private static final long serialVersionUID = 1L;
    /**
     * An empty string means no filter. The setters turn null into "", so _getWhere can safely call
     * length() on every value.
     */
    private String forElement = "";
    private String forElementLike = "";
    private String forRole = "";
    private String forRoleLike = "";
    private String fromElement = "";
    private String fromRole = "";
    private String tableElement = "KELEMENT";
    private String tableRole = "KROLE";

    @Override
    protected final String _getOrder(BStatement statement) {
        // Rows come back sorted by role then element, for example "KROLE,KELEMENT" with the
        // default names.
        return tableRole + "," + tableElement;
    }

    @Override
    protected final String _getWhere(BStatement statement) {
        // Conditions are joined with AND, and an empty string is returned when no filter is set.
        String sqlWhere = "";
        String forEl = getForElement();
        String fromEl = getFromElement();
        String forRl = getForRole();
        String fromRl = getFromRole();
        // For each column, an exact value wins over a lower bound. With forRole "R1" and fromRole
        // "A" both set, only the KROLE= condition is added and fromRole is ignored.
        if (forRl.length() != 0) {
            if (sqlWhere.length() != 0) {
                sqlWhere = sqlWhere + " AND ";
            }
            sqlWhere = sqlWhere
                    + tableRole
                    + "="
                    + _dbWriteString(statement.getTransaction(),
                    forRl);
        } else if (fromRl.length() != 0) {
            if (sqlWhere.length() != 0) {
                sqlWhere = sqlWhere + " AND ";
            }
            sqlWhere = sqlWhere
                    + tableRole
                    + ">="
                    + _dbWriteString(statement.getTransaction(),
                    fromRl);
        }
        if (forEl.length() != 0) {
            if (sqlWhere.length() != 0) {
                sqlWhere = sqlWhere + " AND ";
            }
            sqlWhere = sqlWhere
                    + tableElement
                    + "="
                    + _dbWriteString(statement.getTransaction(),
                    forEl);
        } else if (fromEl.length() != 0) {
            if (sqlWhere.length() != 0) {
                sqlWhere = sqlWhere + " AND ";
            }
            sqlWhere = sqlWhere
                    + tableElement
                    + ">="
                    + _dbWriteString(statement.getTransaction(),
                    fromEl);
        }
        // The like filters are prefix matches: forRoleLike "ADM" is written as "ADM%". They add
        // to, rather than replace, any exact or lower-bound condition on the same column.
        if (forRoleLike.length() != 0) {
            if (sqlWhere.length() != 0) {
                sqlWhere = sqlWhere + " AND ";
            }
            sqlWhere = sqlWhere
                    + tableRole
                    + " like "
                    + _dbWriteString(statement.getTransaction(),
                    forRoleLike + "%");
        }
        if (forElementLike.length() != 0) {
            if (sqlWhere.length() != 0) {
                sqlWhere = sqlWhere + " AND ";
            }
            sqlWhere = sqlWhere
                    + tableElement
                    + " like "
                    + _dbWriteString(statement.getTransaction(),
                    forElementLike + "%");
        }
        return sqlWhere;
    }

    @Override
    protected final void _init() {
        super._init();

        try {
            // These are the same property keys FWSecureRoleElement uses, so the columns filtered
            // and ordered here match the ones the entity reads and writes.
            BApplication application = getSession().getApplication();
            if (application != null) {
                tableRole = application.getProperty(
                        "table.secure.roleelement.role", tableRole);
                tableElement = application.getProperty(
                        "table.secure.roleelement.element", tableElement);
            }
        } catch (Exception e) {
            JadeCodingUtil
                    .catchException(
                            this,
                            "_init",
                            e);
        }
    }

    @Override
    protected final BEntity _newEntity() throws Exception {
        // Each row loaded into this manager becomes a FWSecureRoleElement, which is what hasRight
        // casts back from getEntity.
        return new FWSecureRoleElement();
    }

    public final String getForElement() {
        return forElement;
    }

    public final String getForElementLike() {
        return forElementLike;
    }

    public final String getForRole() {
        return forRole;
    }

    public final String getForRoleLike() {
        return forRoleLike;
    }

    public final String getFromElement() {
        return fromElement;
    }

    public final String getFromRole() {
        return fromRole;
    }

    /**
     * Checks the right starting with the most specific element path; an entry for the exact role
     * wins over a "*" entry for the same element.
     */
    @Deprecated
    public final boolean hasRight(String role, String element, String right) {
        // A null or empty role, element or right gives false without looking at any row.
        if ((role != null) && (!role.equals(""))) {
            if ((element != null) && (!element.equals(""))) {
                if ((right != null) && (!right.equals(""))) {
                    try {
                        // The loop starts at the last prefix, which is the full element, and moves
                        // to a shorter prefix only when no row matched at the current level.
                        Vector elements = parseElements(element);
                        for (int i = elements.size() - 1; i >= 0; i--) {
                            // def_right holds the right from the last "*" row seen at this level
                            // while the scan keeps looking for an exact-role row.
                            String def_right = null;
                            element = (String) elements
                                    .elementAt(i);
                            for (int j = 0; j < size(); j++) {
                                FWSecureRoleElement secureElement = (FWSecureRoleElement) getEntity(j);
                                if (element.equals(secureElement
                                        .getElement())) {
                                    String EL_role = secureElement.getRole();
                                    if ((role.equals(EL_role))
                                            || (EL_role.equals("*"))) {
                                        // Right names must match exactly, in upper case; any other
                                        // name, such as "read", counts as "N".
                                        if (right.equals("ADD")) {
                                            def_right = secureElement
                                                    .getIsAdd();
                                        } else if (right.equals("READ")) {
                                            def_right = secureElement
                                                    .getIsRead();
                                        } else if (right
                                                .equals("REMOVE")) {
                                            def_right = secureElement
                                                    .getIsRemove();
                                        } else if (right
                                                .equals("UPDATE")) {
                                            def_right = secureElement
                                                    .getIsUpdate();
                                        } else {
                                            def_right = "N";
                                        }
                                        // An exact-role row ends the check at once, even if a "*"
                                        // row was already seen at this level.
                                        if (role.equals(secureElement
                                                .getRole())) {
                                            return def_right
                                                    .equalsIgnoreCase("Y");
                                        }
                                    }
                                }
                            }
                            // Example for role "R" and element "a.b.c": rows (R, a.b, read Y) and
                            // (*, a.b.c, read N) give false for READ. The "*" row at the full path
                            // is found first and stops the search before "a.b" is ever tried.
                            if (def_right != null) {
                                return def_right.equalsIgnoreCase("Y");
                            }
                        }
                        // No matching row at any level means no right.
                        return false;
                    } catch (Exception e) {
                        // Any exception during the scan is logged as a warning and treated as no
                        // right.
                        JadeLogger.warn(
                                this,
                                e);
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    @Deprecated
    public final boolean hasRight(Vector roles, String element, String right) {
        // A null or empty role list grants nothing. Otherwise, the first role that holds the right
        // returns true.
        if (roles == null || roles.size() == 0) {
            return false;
        }
        for (int i = 0; i < roles.size(); i++) {
            String role = (String) roles.elementAt(i);
            if (hasRight(role, element, right)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Splits a dotted element into its prefixes, e.g. "a.b.c" gives "a", "a.b", "a.b.c".
     */
    @Deprecated
    private Vector parseElements(String element) {
        Vector elements = new Vector(
                0);
        int pos1 = 0;
        int pos2 = 0;
        // Null gives an empty vector.
        if (element == null) {
            return elements;
        }
        pos2 = element.indexOf(
                '.',
                pos1);
        // Each dot adds the text before it, so the prefixes come out shortest first. A name with
        // no dot yields just itself, and "a." yields "a" and then "a.".
        while (pos2 != -1) {
            String text = element.substring(
                    0,
                    pos2);
            elements.addElement(text);
            pos1 = pos2 + 1;
            pos2 = element.indexOf(
                    '.',
                    pos1);
        }
        // The full element is always added last, which lets hasRight try it first by looping from
        // the end.
        elements.addElement(element);
        return elements;
    }

    public final void setForElement(String newForElement) {
        if (newForElement == null) {
            forElement = "";
        } else {
            forElement = newForElement;
        }
    }

    public final void setForElementLike(String newForElementLike) {
        forElementLike = (newForElementLike == null) ? "" : newForElementLike;
    }

    public final void setForRole(String newForRole) {
        if (newForRole == null) {
            forRole = "";
        } else {
            forRole = newForRole;
        }
    }

    public final void setForRoleLike(String newForRoleLike) {
        forRoleLike = (newForRoleLike == null) ? "" : newForRoleLike;
    }

    public final void setFromElement(String newFromElement) {
        if (newFromElement == null) {
            fromElement = "";
        } else {
            fromElement = newFromElement;
        }
    }

    public final void setFromRole(String newFromRole) {
        if (newFromRole == null) {
            fromRole = "";
        } else {
            fromRole = newFromRole;
        }
    }
}
