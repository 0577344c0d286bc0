package brisaren.framework.printing.itext.api;

import brisaren.jade.publish.document.JadePublishDocumentInfo;

/**
 * Common base for document interfaces; FWIDocumentInterface extends it and adds a setParametres
 * overload that takes a whole Map.
 */
public interface FWIBaseDocumentInterface {

    /**
     * Obtenir un paramètre du ".jasper" ou depuis JadePublish
     * 
     * @param docInfo
     * @param key
     * @return
     */
    public String getTemplateProperty(JadePublishDocumentInfo docInfo, String key);

    /**
     * Ajouter les paramêtres passés en paramêtres.
     * 
     * @param key
     *            - Nom de référence du paramètre.
     * @param value
     *            - Valeur du paramètre.
     */
    public void setParametres(Object key, Object value);
}
