/*
 * Parses a CCP number given with or without dashes, normalizes it to 9 digits, checks the last
 * digit against a modulo-10 key over the first 8, and keeps it in the form "XX-XXXXXX-X". The
 * static methods do the parsing and formatting, and each constructor builds an input string and
 * stores the result of parseCCP. The instance getters then cut fixed positions out of that stored
 * dashed string.
 */
package brisaren.globall.util;

import brisaren.jade.client.util.JadeStringUtil;

import java.math.BigInteger;

/**
 * <h1>Description</h1>
 * Permet de parser une chaîne de caractère représentant un numero de CCP et de le formater.
 * </br>
 * Class final
 */
public final class JACCP {

    /**
     * Prefix of every rejection message; the offending input is appended in parentheses.
     */
    private static String errFR = "Numéro de CCP non valable ";

    /**
     * Keeps only digits, at most 9, and allows dashes only at index 1, index 2 or the
     * second-to-last index. For example, "1-2345-6" yields "123456", gets a leading "0" because of
     * the dash at index 1, and is then padded at index 2 to "010023456".
     */
    public static String formatNoDash(String ccp) throws Exception {

        if (ccp == null) {
            ccp = "";
        }

        ccp = ccp.trim();
        StringBuffer sb = new StringBuffer();
        int dash = 0;
        int posFirstDash = 0;
        char c;

        for (int i = 0; i < ccp.length(); i++) {
            c = ccp.charAt(i);

            if (Character.isDigit(c)) {

                if (sb.length() >= 9) {
                    throw new Exception(JACCP.errFR + "(" + ccp + ")");
                }

                sb.append(c);
            } else if (c == '-') {

                if (((i != 1) && (i != 2) && (i != (ccp.length() - 2))) || (dash > 2)) {
                    throw new Exception(JACCP.errFR + "(" + ccp + ")");
                }

                dash++;

                if (posFirstDash == 0) {
                    posFirstDash = i;
                }

            } else {
                throw new Exception(JACCP.errFR + "(" + ccp + ")");
            }

        }

        // A dash at index 1 means a one-digit office, so a leading zero is added to make it two
        // digits.
        if (posFirstDash == 1) {
            sb.insert(0, "0");
        }

        if (sb.length() < 9) {
            int count = 9 - sb.length();

            while (count-- > 0) {

                // With dashes present, the zeros go after the two office digits, left-padding the
                // middle number. Without dashes, the zeros are appended at the end.
                if (dash != 0) {
                    sb.insert(2, '0');
                } else {
                    sb.append('0');
                }

            }

        }

        return sb.toString();
    }

    public static String formatWithDash(String ccp) throws Exception {
        ccp = JACCP.formatNoDash(ccp);
        // Splits the 9 digits as 2, 6 and 1.
        StringBuffer buffer = new StringBuffer(ccp.substring(0, 2));
        buffer.append("-");
        buffer.append(ccp.substring(2, 8));
        buffer.append("-");
        buffer.append(ccp.substring(8, 9));
        return buffer.toString();
    }

    public static String parseCCP(String ccp) throws Exception {
        int key;
        String comparisonCCP;

        if (JadeStringUtil.isBlank(ccp)) {
            throw new Exception(JACCP.errFR + "(" + ccp + ")");
        }

        comparisonCCP = JACCP.formatNoDash(ccp);
        // The ninth digit is the key, and it must equal the modulo-10 value of the first eight
        // digits.
        key = Character.getNumericValue(comparisonCCP.charAt(8));

        if (key != JAUtil.getKeyNumberModulo10(comparisonCCP.substring(0, 8))) {
            throw new Exception(JACCP.errFR + "(" + ccp + ")");
        }

        return JACCP.formatWithDash(comparisonCCP);
    }

    /**
     * After construction this holds the 11-character dashed form returned by parseCCP.
     */
    private String ccp = new String("");

    public JACCP(int office, int numero, int chiffreCle) throws Exception {
        StringBuffer buffer = new StringBuffer(String.valueOf(office));
        buffer.append("-");
        buffer.append(String.valueOf(numero));
        buffer.append("-");
        buffer.append(String.valueOf(chiffreCle));
        ccp = JACCP.parseCCP(buffer.toString());
    }

    public JACCP(long ccp) throws Exception {
        this.ccp = JACCP.parseCCP(String.valueOf(ccp));
    }

    public JACCP(String ccp) throws Exception {
        this.ccp = JACCP.parseCCP(ccp);
    }

    /**
     * Puts a dash only after the office, so the number and the key digit are joined directly.
     */
    public JACCP(String office, String numero, String chiffreCle) throws Exception {
        StringBuffer buffer = new StringBuffer(office);
        buffer.append("-");
        buffer.append(numero);
        buffer.append(chiffreCle);
        ccp = JACCP.parseCCP(buffer.toString());
    }

    public String formatNoDash() {

        try {
            // Reparses the stored dashed form back to 9 digits. If that fails, the dashed all-zero
            // string is returned instead.
            return JACCP.formatNoDash(ccp);
        } catch (Exception e) {
            return "00-000000-0";
        }
    }

    public String formatWithDash() {
        return ccp;
    }

    public String getChiffreCle() {
        // Index 10 is the key digit in "XX-XXXXXX-X".
        return ccp.substring(10, 11);
    }

    public String getNumero() {
        // Passing through BigInteger drops leading zeros, so "002345" becomes "2345". The office
        // keeps its zero.
        return new BigInteger(ccp.substring(3, 9)).toString();
    }

    public String getOffice() {
        return ccp.substring(0, 2);
    }

}
