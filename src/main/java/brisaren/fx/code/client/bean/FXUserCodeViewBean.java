/*
 * Carries one user code between the detail page and its handler: the system code id, the language
 * id, the label text and the user code.
 */
package brisaren.fx.code.client.bean;

import brisaren.fx.common.client.bean.FXAbstractBaseDetailViewBean;

/**
 * Detail view bean for one user code: the text of a system code in one language.
 */
public final class FXUserCodeViewBean extends FXAbstractBaseDetailViewBean {

    /**
     * Every field starts as an empty string, so getters return "" until a setter runs; setters
     * store whatever they are given, including null.
     */
    private String idCodeSystem = "";
    private String idLangue = "";
    private String libelle = "";
    private String userCode = "";

    public String getIdCodeSystem() {
        return idCodeSystem;
    }

    public String getIdLangue() {
        return idLangue;
    }

    public String getLibelle() {
        return libelle;
    }

    public String getUserCode() {
        return userCode;
    }

    public void setIdCodeSystem(String idCodeSystem) {
        this.idCodeSystem = idCodeSystem;
    }

    public void setIdLangue(String idLangue) {
        this.idLangue = idLangue;
    }

    public void setLibelle(String libelle) {
        this.libelle = libelle;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }
}
