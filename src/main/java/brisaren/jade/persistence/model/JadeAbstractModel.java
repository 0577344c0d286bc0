package brisaren.jade.persistence.model;

import brisaren.jade.client.util.JadeStringUtil;

/**
 * Base for single persisted models; subclasses keep the primary key and version index as strings.
 */
public abstract class JadeAbstractModel extends JadeAccessModel {
    
    /**
     * Retourne la clé primaire du modèle.
     * 
     * @return la clé primaire du modèle.
     */
    public abstract String getId();

    /**
     * Retourne l'index de version du modèle.
     * 
     * @return l'index de version du modèle.
     */
    public abstract String getSpy();

    /**
     * Détermine si le modèle est nouveau ou non.
     * 
     * @return si le modèle est nouveau ou non.
     */
    public final boolean isNew() {
        // A model counts as new while JadeStringUtil reports its version index as empty; the id
        // plays no part in this test.
        return JadeStringUtil.isEmpty(getSpy());
    }

    /**
     * Défini la clé primaire du modèle.
     * 
     * @param id
     *            la clé primaire du modèle.
     */
    public abstract void setId(String id);

    /**
     * Définit l'index de version du modèle.
     * 
     * @param spy
     *            l'index de version du modèle.
     */
    public abstract void setSpy(String spy);

}
