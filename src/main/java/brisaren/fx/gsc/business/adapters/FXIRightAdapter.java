package brisaren.fx.gsc.business.adapters;

import brisaren.jade.admin.gsc.bean.JadeRight;

/**
 * Adapte une source de données en storage d'objets de type <code>JadeRight</code>.<br>
 * 
 */
public interface FXIRightAdapter {

    /**
     * Retourner toutes les données pour l'objet.
     *
     * @throws Exception
     *             Exception relais.
     * 
     * @return Tableau d'objets retourné.
     */
    public JadeRight[] findAllRights() throws Exception;

}
