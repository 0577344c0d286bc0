package brisaren.framework.secure.user;

import brisaren.globall.db.BApplication;
import brisaren.globall.db.BEntity;
import brisaren.globall.db.BManager;
import brisaren.globall.db.BStatement;
import brisaren.jade.common.JadeCodingUtil;

/**
 * Collection des advanced rights stockés en base. Les advanced rights sont classés par identifiant. Réalise une
 * extraction simple de la table contenant les droits avancés.
 */
public class FWSecureAdvRights extends BManager {
    /**
     * Advanced right servant à filtrer la recherche
     */
    private String forAdvRight = "";

    private static final long serialVersionUID = 1L;

    /**
     * Nom de la colonne contenant les advanced right
     */
    protected static String tableAdvRight = "KADVRIGHT";

    /**
     * Crée une nouvelle instance de la classe FWSecureAdvRights.
     */
    public FWSecureAdvRights() {
        // Do nothing.
    }

    /**
     * Ordre par défaut : idAdvRight.
     * 
     * @see brisaren.globall.db.BManager#_getOrder(brisaren.globall.db.BStatement)
     */
    @Override
    protected final String _getOrder(BStatement statement) {
        // Results are ordered by the identifier column only.
        return FWSecureAdvRights.tableAdvRight;
    }

    /**
     * Where par défaut : filtre uniquement sur l'advanced right recherché.
     * 
     * @see brisaren.globall.db.BManager#_getWhere(brisaren.globall.db.BStatement)
     */
    @Override
    protected final String _getWhere(BStatement statement) {
        // This returns "" when no filter is set; otherwise it gives one equality condition on the
        // identifier column.
        String where = "";
        String forTemp = getForAdvRight();

        // Advanced right
        if (forTemp.length() != 0) {
            // At this point where is always empty; the check keeps the pattern used by the other
            // managers.
            if (where.length() != 0) {
                where += " AND ";
            }

            where += FWSecureAdvRights.tableAdvRight + "=" + _dbWriteString(statement.getTransaction(), forTemp);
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
                // This reads the same property key as FWSecureAdvRight's column name, so one
                // setting drives both classes' static fields.
                FWSecureAdvRights.tableAdvRight = app.getProperty("table.secure.advright.advright",
                        FWSecureAdvRights.tableAdvRight);
            }
        } catch (Exception e) {
            // Exceptions are not rethrown; the default column name stays in effect.
            JadeCodingUtil.catchException(this, "_init", e);
        }
    }

    /**
     * @see brisaren.globall.db.BManager#_newEntity()
     */
    @Override
    protected final BEntity _newEntity() throws Exception {
        // Each result row is mapped to an FWSecureAdvRight.
        return new FWSecureAdvRight();
    }

    /**
     * Retourne l'advanced right utilisé pour filtrer la liste des advanced rights.
     * 
     * @return l'advanced right utilisé pour filtrer la liste des advanced rights.
     */
    public final String getForAdvRight() {
        return forAdvRight;
    }

    /**
     * Indique l'advanced right utilisé pour filtrer la liste des advanced rights.
     * 
     * @param newAdvForRight
     */
    public final void setForAdvRight(String newAdvForRight) {
        // Null is turned into "" so that _getWhere can call length() on it.
        if (newAdvForRight == null) {
            forAdvRight = "";
        } else {
            forAdvRight = newAdvForRight;
        }

    }
}
