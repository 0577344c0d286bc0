/*
 * Two static helpers, each building a fresh system code manager bound to the given session. One
 * fills the manager through getListeCodes and the other through getListeCodesSup, both for the
 * requested family and the session's language id. The caller reads the filled manager.
 */
package brisaren.framework.translation;

import brisaren.globall.api.BISession;
import brisaren.globall.db.BSession;
import brisaren.globall.parameters.FWParametersSystemCodeManager;

/**
 * Accès aux listes de codes système traduits dans la langue de la session.
 */
public final class FWTranslation {

    /**
     * Retourne la liste des codes actifs de la famille donnée, dans la langue de la session.
     */
    public static FWParametersSystemCodeManager getSystemCodeList(String codeFamily, BISession session)
            throws Exception {
        FWParametersSystemCodeManager manager = new FWParametersSystemCodeManager();
        // The session must actually be a BSession, otherwise the cast throws ClassCastException.
        manager.setSession((BSession) session);
        manager.getListeCodes(codeFamily, session.getIdLangue());
        return manager;
    }

    /**
     * Comme getSystemCodeList, avec une entrée vide en tête de liste.
     */
    public static FWParametersSystemCodeManager getSystemCodeListSup(String codeFamily, BISession session)
            throws Exception {
        FWParametersSystemCodeManager manager = new FWParametersSystemCodeManager();
        // Same cast as above; only the list call differs.
        manager.setSession((BSession) session);
        manager.getListeCodesSup(codeFamily, session.getIdLangue());
        return manager;
    }

    /**
     * Private so the class is used only through its static methods.
     */
    private FWTranslation() {
    }
}
