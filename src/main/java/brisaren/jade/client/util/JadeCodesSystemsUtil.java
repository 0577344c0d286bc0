package brisaren.jade.client.util;

import brisaren.globall.db.BSession;
import brisaren.globall.parameters.FWParametersSystemCode;
import brisaren.globall.parameters.FWParametersUserCode;
import brisaren.jade.context.JadeThread;

/**
 * Regroupe les méthodes accedant au codes système au travers de la DB
 */
public final class JadeCodesSystemsUtil {

    /**
     * Contrôle si le code système est du type spécifié
     * 
     * @param session
     *            session à utiliser
     * @param idTypeCode
     *            id du type du code
     * @param idTestedCode
     *            id du code système
     * 
     * @return <b>true</b> si le code système est du type spécifié, sinn <b>false</b>
     * @throws Exception
     */
    public static boolean checkCodeSystemType(BSession session, String idTypeCode, String idTestedCode)
            throws Exception {
        // Empty, zero or non-integer ids return false without touching the database.
        if (JadeNumericUtil.isEmptyOrZero(idTestedCode) || !JadeNumericUtil.isInteger(idTestedCode)
                || JadeNumericUtil.isEmptyOrZero(idTypeCode) || !JadeNumericUtil.isInteger(idTypeCode)) {
            return false;
        } else {
            return (getSystemCodes(session, idTestedCode).getIdTypeCode().equals(idTypeCode));
        }
    }

    /**
     * Contrôle si le code système est du type spécifié
     * 
     * @param idTypeCode
     *            id du type du code
     * @param idTestedCode
     *            id du code système
     * 
     * @return <b>true</b> si le code système est du type spécifié, sinn <b>false</b>
     * @throws Exception
     */
    public static boolean checkCodeSystemType(String idTypeCode, String idTestedCode) throws Exception {
        // Passes a null session, so the language comes from the current thread.
        return JadeCodesSystemsUtil.checkCodeSystemType(null, idTypeCode, idTestedCode);
    }

    /**
     * Retire le code système
     * 
     * @param session
     *            session à utiliser
     * 
     * @param idCode
     *            id du code système
     * 
     * @return le code système <b>null</b> si aucun trouvé
     */
    public static String getCode(BSession session, String idCode) {
        FWParametersUserCode systemCode = getSystemCode(session, idCode);
        return (systemCode != null) ? systemCode.getCodeUtilisateur() : null;
    }

    /**
     * Retire le code système
     * 
     * @param idCode
     *            id du code système
     * 
     * @return le code système <b>null</b> si aucun trouvé
     */
    public static String getCode(String idCode) {
        return JadeCodesSystemsUtil.getCode(null, idCode);
    }

    /**
     * Retire le libellé du code système
     * 
     * @param session
     *            session à utiliser
     * @param idCode
     *            id du code système
     * 
     * @return le libellé du code système <b>null</b> si aucun trouvé
     */
    public static String getCodeLibelle(BSession session, String idCode) {
        FWParametersUserCode systemCode = getSystemCode(session, idCode);
        return (systemCode != null) ? systemCode.getLibelle() : null;
    }

    /**
     * Retire le libellé du code système
     * 
     * @param idCode
     *            id du code système
     * 
     * @return le libellé du code système <b>null</b> si aucun trouvé
     */
    public static String getCodeLibelle(String idCode) {
        return JadeCodesSystemsUtil.getCodeLibelle(null, idCode);
    }

    /**
     * Any exception, including one from the database, turns into null, the same result as a code
     * that was not found.
     */
    private static FWParametersUserCode getSystemCode(BSession session, String idCode) {
        FWParametersUserCode userCode = new FWParametersUserCode();
        userCode.setSession(session);
        userCode.setIdCodeSysteme(idCode);

        try {
            // Uses the session's language id, or else the first letter of the thread language in
            // upper case, so "fr" gives "F". An empty thread language throws, and the catch below
            // turns that into null.
            userCode.setIdLangue((session != null) ? session.getIdLangue() : JadeThread.currentLanguage().substring(0,
                    1).toUpperCase());
            userCode.retrieve(false);
            return (!userCode.isNew()) ? userCode : null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Unlike getSystemCode, this lets exceptions propagate and returns the object even when
     * nothing was found; callers test isNew themselves.
     */
    private static FWParametersSystemCode getSystemCodes(BSession session, String idCode) throws Exception {
        FWParametersSystemCode systemCode = new FWParametersSystemCode();
        systemCode.setSession(session);
        systemCode.setIdCode(idCode);
        systemCode.retrieve(false);
        return systemCode;
    }

    /**
     * Contrôle si le code spécifié est un code système
     * 
     * @param session
     *            session à utiliser
     * @param idCode
     *            id du code système
     * 
     * @return <b>true</b> si le code spécifié est un code système, sinn <b>false</b>
     * @throws Exception
     */
    public static boolean isCodeSystem(BSession session, String idCode) throws Exception {
        if (JadeNumericUtil.isEmptyOrZero(idCode) || !JadeNumericUtil.isInteger(idCode)) {
            return false;
        } else {
            // After retrieve, isNew still being true means that no such code exists.
            return !getSystemCodes(session, idCode).isNew();
        }
    }

    /**
     * Contrôle si le code spécifié est un code système
     * 
     * @param idCode
     *            id du code système
     * 
     * @return <b>true</b> si le code spécifié est un code système, sinn <b>false</b>
     * @throws Exception
     */
    public static boolean isCodeSystem(String idCode) throws Exception {
        return JadeCodesSystemsUtil.isCodeSystem(null, idCode);
    }

    private JadeCodesSystemsUtil() {
    }
}
