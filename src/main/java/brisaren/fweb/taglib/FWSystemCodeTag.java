/*
 * Fills an inherited list tag's value and label lists from the system codes held by a parameters
 * manager. Codes whose id is in except are skipped, and libelle decides how each label is formed.
 */
package brisaren.fweb.taglib;

import brisaren.globall.parameters.FWParametersSystemCode;
import brisaren.globall.parameters.FWParametersSystemCodeManager;
import brisaren.jade.client.util.JadeStringUtil;

import java.util.HashSet;

abstract public class FWSystemCodeTag extends FWList {

    private FWParametersSystemCodeManager codeSystemManager = null;

    private HashSet except = new HashSet();

    private String libelle = "libelle";

    public FWSystemCodeTag() {
        super();
    }

    @Override
    public final void prepareListe() {

        FWParametersSystemCode codeSysTitreAdresse = null;

        // Both lists are emptied first so repeated calls don't pile up entries. Value i and label
        // i stay paired because both are added in the same pass.
        vValeurs.removeAllElements();
        vLibelles.removeAllElements();

        // codeSystemManager must be set before this runs; with none set, the size call fails.
        for (int i = 0; i < codeSystemManager.size(); i++) {

            codeSysTitreAdresse = (FWParametersSystemCode) codeSystemManager.getEntity(i);

            if (!except.contains(codeSysTitreAdresse.getIdCode())) {

                vValeurs.add(codeSysTitreAdresse.getIdCode());

                // libelle "code" shows the user code, "libelle" shows the label, and any other
                // value joins both. For example, code M with label Mister gives M-Mister. When
                // both are blank the dash is dropped, but when only one is blank it stays, giving
                // M- for example.
                if (libelle.equals("code")) {
                    vLibelles
                            .add(codeSysTitreAdresse.getCurrentCodeUtilisateur().getCodeUtilisateur());
                } else if (libelle.equals("libelle")) {
                    vLibelles.add(codeSysTitreAdresse.getCurrentCodeUtilisateur().getLibelle());
                } else {
                    String sep = "-";
                    if (JadeStringUtil.isBlank(codeSysTitreAdresse.getCurrentCodeUtilisateur()
                            .getCodeUtilisateur())
                            && JadeStringUtil.isBlank(codeSysTitreAdresse.getCurrentCodeUtilisateur()
                                    .getLibelle())) {
                        sep = "";
                    }
                    vLibelles.add(codeSysTitreAdresse.getCurrentCodeUtilisateur().getCodeUtilisateur() + sep
                            + codeSysTitreAdresse.getCurrentCodeUtilisateur().getLibelle());
                }
            }
        }
    }

    public final void setCodeSystemManager(FWParametersSystemCodeManager newManager) {
        codeSystemManager = newManager;
    }

    public final void setExcept(HashSet values) {
        except = values;
    }

    public final void setLibelle(String newLibelle) {
        libelle = newLibelle;
    }
}
