/*
 * Holds three strings, codeCs, libelle and codeMetier, which the constructor sets together and the
 * setters can change. The constructor takes libelle second and codeMetier third, which differs
 * from the field order.
 */
package brisaren.fweb.taglib.html;

import java.io.Serializable;

final class CodeEtLibelle implements Serializable {
    private String codeCs = null;
    private String codeMetier = null;
    private String libelle = null;

    public CodeEtLibelle(String codeCs, String libelle, String codeMetier) {
        this.codeCs = codeCs;
        this.libelle = libelle;
        this.codeMetier = codeMetier;
    }

    public String getCodeCs() {
        return codeCs;
    }

    public String getCodeMetier() {
        return codeMetier;
    }

    public String getLibelle() {
        return libelle;
    }

    public void setCodeCs(final String codeCs) {
        this.codeCs = codeCs;
    }

    public void setCodeMetier(final String codeMetier) {
        this.codeMetier = codeMetier;
    }

    public void setLibelle(final String libelle) {
        this.libelle = libelle;
    }

}
