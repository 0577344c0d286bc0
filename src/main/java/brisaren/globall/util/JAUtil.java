/*
 * Static number and reference helpers: BigDecimal creation and rounding, a recursive modulo-10
 * check digit, a test for zero-filled date strings, and padding of AVS numbers to eleven digits.
 * The methods share only the two constants and keep no state.
 */
package brisaren.globall.util;

import java.math.BigDecimal;

/**
 * Méthodes utilitaires (nombres, dates, numéros de référence).
 */
public final class JAUtil {
    // Table du modulo 10 récursif (report de la retenue pour chaque chiffre)
    private static final int[] MODULO10_TABLE = { 0, 9, 4, 6, 8, 2, 7, 1, 3, 5 };

    // Nombre de chiffres d'un numéro AVS
    private static final int AVS_LENGTH = 11;

    public static BigDecimal createBigDecimal(int value) {
        return new BigDecimal(value);
    }

    /**
     * Crée un BigDecimal à partir d'une chaîne, p.ex. "12.50".
     */
    public static BigDecimal createBigDecimal(String value) {
        // Surrounding blanks are trimmed first; a null text throws from trim, and a non-numeric
        // text throws from the BigDecimal constructor.
        return new BigDecimal(value.trim());
    }

    /**
     * Formate le nombre avec le nombre de décimales donné (arrondi commercial), p.ex. 1.005 avec 2 donne 1.01.
     */
    public static String formatDecimal(BigDecimal value, int nbDecimals) {
        // HALF_UP rounds ties away from zero, so -1.005 with 2 decimals gives -1.01; toPlainString
        // avoids exponent notation such as 1E+3.
        return value.setScale(nbDecimals, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    /**
     * Calcule le chiffre clé d'une suite de chiffres selon le modulo 10 récursif (références BVR, numéros CCP).
     * Les caractères autres que des chiffres sont ignorés.
     * 
     * @param digits
     *            Suite de chiffres
     * @return Chiffre clé 0 à 9
     */
    public static int getKeyNumberModulo10(String digits) {
        int report = 0;
        for (int i = 0; i < digits.length(); i++) {
            char c = digits.charAt(i);
            if (Character.isDigit(c)) {
                // The running carry is looked up again after each digit is added, so the key
                // depends on the order of the digits and not only on their sum.
                report = MODULO10_TABLE[(report + Character.digit(c, 10)) % 10];
            }
        }
        // The outer % 10 turns a final carry of 0 into key 0 instead of 10.
        return (10 - report) % 10;
    }

    /**
     * Teste si la date est vide: nulle, blanche ou faite uniquement de zéros et de séparateurs (0, 00000000,
     * 00.00.0000).
     */
    public static boolean isDateEmpty(String date) {
        if (date == null) {
            return true;
        }
        for (int i = 0; i < date.length(); i++) {
            char c = date.charAt(i);
            if ((c != '0') && (c != '.') && !Character.isWhitespace(c)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Garde les chiffres d'un numéro AVS et complète par des zéros à droite jusqu'à 11 chiffres (ancien numéro à 8
     * chiffres), p.ex. 123.45.678 donne 12345678000.
     */
    public static String padAvs(String avs) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < avs.length(); i++) {
            if (Character.isDigit(avs.charAt(i))) {
                buffer.append(avs.charAt(i));
            }
        }
        // Only shorter numbers are padded; a number with more than eleven digits is returned
        // unchanged.
        while (buffer.length() < AVS_LENGTH) {
            buffer.append('0');
        }
        return buffer.toString();
    }

    private JAUtil() {
        super();
    }
}
