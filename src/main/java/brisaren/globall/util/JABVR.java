/*
 * Builds two strings from an amount, a reference and a member number: a coded line joining a type
 * code, the amount with its modulo-10 check digit, the reference with its check digit and the
 * member number, and a reference line split into spaced groups. Both strings are computed once in
 * the constructor and exposed through getters. getCode must run before getMontantModulo, because
 * the amount check digit is computed over the code stored in the field.
 */
package brisaren.globall.util;

import brisaren.jade.client.util.JadeStringUtil;

import java.math.BigDecimal;

public final class JABVR {
    private String code = new String();
    private String ligneReference = new String();
    private String montantModulo = new String();
    private String ocrb = new String();

    public JABVR(String montant, String noReference, String noAdherent) throws Exception {

        // Java evaluates the concatenation left to right, so getCode sets the code field before
        // getMontantModulo reads it.
        ocrb = getCode(montant) + getMontantModulo(montant) + ">" + getReferenceModulo(noReference) + "+ " + noAdherent
                + ">";
        // The padded reference plus its check digit is 27 characters, which the six substrings
        // cover as a group of 2 and five groups of 5, each followed by a space.
        ligneReference = getReferenceModulo(noReference).substring(0, 2) + " "
                + getReferenceModulo(noReference).substring(2, 7) + " "
                + getReferenceModulo(noReference).substring(7, 12) + " "
                + getReferenceModulo(noReference).substring(12, 17) + " "
                + getReferenceModulo(noReference).substring(17, 22) + " "
                + getReferenceModulo(noReference).substring(22, 27) + " ";
    }

    public String get_ligneReference() {
        return ligneReference;
    }

    public String get_ocrb() {
        return ocrb;
    }

    /**
     * Stores the result in the code field as well as returning it, which getMontantModulo relies
     * on.
     */
    public String getCode(String montant) {
        if (!JadeStringUtil.isIntegerEmpty(montant)) {
            code = "01";
        } else {
            code = "04";
        }
        return code;
    }

    public String getMontantModulo(String montant) throws Exception {
        if (!JadeStringUtil.isIntegerEmpty(montant)) {
            BigDecimal cent = JAUtil.createBigDecimal(100);
            // The amount is turned into cents and truncated, so "12.50" gives "1250" before it is
            // justified to 10 characters.
            String montantFormate = JAUtil.createBigDecimal(montant).multiply(cent).toBigInteger().toString();
            montantFormate = JadeStringUtil.rightJustifyInteger(montantFormate, 10);
            String modulo = Integer.toString(JAUtil.getKeyNumberModulo10(code + montantFormate));
            montantModulo = montantFormate + modulo;
        } else {
            // With no amount, the line carries the fixed value "2" and no check digit.
            montantModulo = "2";
        }
        return montantModulo;
    }

    public String getReferenceModulo(String ref) throws Exception {
        // Justifies the reference to 26 characters, and the appended check digit brings it to 27.
        String referenceFormate = JadeStringUtil.rightJustifyInteger(ref, 26);
        String modulo = Integer.toString(JAUtil.getKeyNumberModulo10(referenceFormate));
        return referenceFormate + modulo;
    }
}
