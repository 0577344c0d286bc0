/*
 * Turns numbers into display strings that use apostrophes as thousands separators, and rounds
 * values to a multiple of a resolution. Rounding runs from round into mround, which divides by the
 * resolution, picks a whole number of steps by the chosen method and multiplies back. Formatting
 * then goes through strFormat and strFormatInt, which insert the apostrophes. The short format,
 * formatNoQuote and formatBigD/Double/Float overloads fix the resolution at 0.05, two decimals and
 * NEAR, while fmt truncates instead of rounding and then handles zero decimals. The class holds no
 * state and every method is static.
 */
package brisaren.globall.util;

import brisaren.framework.util.FWMath;
import brisaren.jade.client.util.JadeStringUtil;

import java.math.BigDecimal;

public final class JANumberFormatter {
    /**
     * Rounding method selectors read by round and mround: SUP rounds toward positive infinity
     * (ceiling), INF toward negative infinity (floor), and NEAR, like any other value, rounds half
     * up.
     */
    public static final char INF = 1;

    public static final char NEAR = 2;

    public static final char SUP = 0;

    public static String deQuote(String toQuote) {
        // Strips the apostrophes that strFormatInt inserts, e.g. "1'234.50" gives "1234.50".
        return JadeStringUtil.removeChar(toQuote, '\'');
    }

    /**
     * Truncates to nD decimals, groups thousands, then applies formatZeroValues; e.g. "1234.567"
     * with nD 2 gives "1'234.56", or "1234.56" when adoptQuote is false. With adoptZero false, "5"
     * becomes "5.00" and then "5", and adotpEmptyIfZero turns a zero value into "".
     */
    public static String fmt(String toCompile, boolean adoptQuote, boolean adoptZero, boolean adotpEmptyIfZero, int nD) {
        if ((toCompile == null) || (toCompile.length() == 0)) {
            return toCompile;
        }

        String buffer = toCompile;

        buffer = formatNoRound(buffer, nD);

        // remplacer décimales à zéro et valeurs à zéro
        buffer = formatZeroValues(buffer, adoptZero, adotpEmptyIfZero);

        if (adoptQuote == false) {
            if (buffer.length() > 0) {
                buffer = deQuote(buffer);
            }
        }

        return buffer;
    }

    public static String format(BigDecimal toCompile) {
        if (toCompile == null) {
            return null;
        }
        return format(toCompile.doubleValue(), 0.05d, 2, JANumberFormatter.NEAR);
    }

    public static String format(double toCompile) {
        return format(toCompile, 0.05d, 2, JANumberFormatter.NEAR);
    }

    /**
     * Rounds first and formats second; with the defaults 12.34 becomes 12.35 and 1234.56 becomes
     * "1'234.55".
     */
    public static String format(double toCompile, double resolution, int nD, char method) {
        // round
        double rounded = round(toCompile, resolution, nD, method);

        // format
        return strFormat(rounded, nD);
    }

    public static String format(float toCompile) {
        return format(toCompile, 0.05d, 2, JANumberFormatter.NEAR);
    }

    public static String format(String toCompile) {
        if ((toCompile == null) || (toCompile.length() == 0)) {
            return toCompile;
        }
        // Double.parseDouble throws NumberFormatException for non-numeric text; only null and ""
        // come back unchanged.
        return format(Double.parseDouble(toCompile), 0.05d, 2, JANumberFormatter.NEAR);
    }

    public static String format(String toCompile, double resolution, int nD, char method) {
        if (toCompile == null) {
            return toCompile;
        }

        if (toCompile.length() == 0) {
            return toCompile;
        }

        return format(Double.parseDouble(toCompile), resolution, nD, method);
    }

    /**
     * The value is rebuilt from the quote-free string because the BigDecimal constructor,
     * parseDouble and parseFloat cannot read apostrophe separators; formatDouble and formatFloat
     * rely on the same path.
     */
    public static BigDecimal formatBigD(BigDecimal toCompile) {
        if (toCompile == null) {
            return null;
        }
        return new BigDecimal(formatNoQuote(toCompile.doubleValue(), 0.05d, 2, JANumberFormatter.NEAR));
    }

    public static double formatDouble(double toCompile) {
        return Double.parseDouble(formatNoQuote(toCompile, 0.05d, 2, JANumberFormatter.NEAR));
    }

    public static float formatFloat(float toCompile) {
        return Float.parseFloat(formatNoQuote(toCompile, 0.05d, 2, JANumberFormatter.NEAR));
    }

    public static String formatNoQuote(BigDecimal toCompile) {
        if (toCompile == null) {
            return null;
        }
        return formatNoQuote(toCompile.doubleValue(), 0.05d, 2, JANumberFormatter.NEAR);
    }

    public static String formatNoQuote(double toCompile) {
        return formatNoQuote(toCompile, 0.05d, 2, JANumberFormatter.NEAR);
    }

    /**
     * Same rounding as format, but without separators, e.g. 1234.56 gives "1234.55".
     */
    public static String formatNoQuote(double toCompile, double resolution, int nD, char method) {
        // round
        double rounded = round(toCompile, resolution, nD, method);

        // format and de-quote
        return deQuote(strFormat(rounded, nD));
    }

    public static String formatNoQuote(float toCompile) {
        return formatNoQuote(toCompile, 0.05d, 2, JANumberFormatter.NEAR);
    }

    public static String formatNoQuote(String toCompile) {
        if ((toCompile == null) || (toCompile.length() == 0)) {
            return toCompile;
        }
        return formatNoQuote(Double.parseDouble(toCompile), 0.05d, 2, JANumberFormatter.NEAR);
    }

    public static String formatNoRound(String toCompile) {
        if ((toCompile == null) || (toCompile.length() == 0)) {
            return toCompile;
        }

        return strFormatInt(new BigDecimal(toCompile));
    }

    public static String formatNoRound(String toCompile, int nD) {
        if ((toCompile == null) || (toCompile.length() == 0)) {
            return toCompile;
        }

        BigDecimal bd = new BigDecimal(toCompile);
        // ROUND_DOWN truncates toward zero, so "-2.789" with nD 2 gives -2.78, not -2.79.
        bd = bd.setScale(nD, BigDecimal.ROUND_DOWN);
        return strFormatInt(bd);
    }

    // zerofilled values must be trapped.
    public static String formatZeroValues(String s1, boolean adoptZero, boolean adotpEmptyIfZero) {
        if ((s1 == null) || (s1.length() == 0)) {
            return s1;
        }

        // Splits at the first '.' into an integer part and a decimal part that keeps the point.
        // With adoptZero false, non-zero decimals return at once and all-zero ones are dropped:
        // "1'000.00" gives "1'000", while "1.50" stays.
        String toReturn = s1;
        int decIdx = s1.indexOf('.');
        String decs = "";
        if (decIdx > -1) {

            toReturn = s1.substring(0, decIdx);
            decs = s1.substring(decIdx);

            if (adoptZero == false) {
                if (isZeroValue(decs) == false) {
                    return toReturn + decs; // short cut
                } else {
                    decs = "";
                }
            }
        }

        if (adotpEmptyIfZero && isZeroValue(toReturn) && isZeroValue(decs)) {
            return "";
        }

        return toReturn + decs; // not required but clearer
    }

    /**
     * Trims trailing zeros beyond nbDecs and pads up to nbDecs: "5.1000" with 2 gives "5.10", "5"
     * gives "5.00", and "5.1234" stays as is because only zeros are trimmed. With nbDecs 0 and no
     * point the input returns unchanged.
     */
    public static String formatZeroValues(String toCompile, int nbDecs) {
        if ((toCompile == null) || (toCompile.length() == 0)) {
            return toCompile;
        }

        String toReturn = toCompile;

        int decIdx = toCompile.indexOf('.');
        StringBuilder decs = new StringBuilder();
        if (decIdx > -1) {
            toReturn = toCompile.substring(0, decIdx);
            decs = decs.append(toCompile.substring(decIdx));

            // remove last zeros if any
            while ((decs.length() > (nbDecs + 1)) && (decs.charAt(decs.length() - 1) == '0')) {
                decs = decs.deleteCharAt(decs.length() - 1);
            }

            // make sure there are at least nbDecs zeros
            while (decs.length() < (nbDecs + 1)) {
                decs.append('0');
            }
        } else if (nbDecs > 0) {
            decs.append('.');

            // make sure there are at least nbDecs zeros
            while (decs.length() < (nbDecs + 1)) {
                decs.append('0');
            }
        }

        return toReturn + decs.toString();
    }

    /**
     * True when no character is a digit 1 to 9, so null, "", ".00", "0'000" and "-0" all count as
     * zero.
     */
    protected static boolean isZeroValue(String s1) {
        if ((s1 == null) || (s1.length() == 0)) {
            return true;
        }

        for (int i = 0; i < s1.length(); i++) {
            if ((s1.charAt(i) >= '1') && (s1.charAt(i) <= '9')) {
                return false;
            }
        }
        return true;
    }

    private static BigDecimal mround(BigDecimal val, BigDecimal resolution, char method) {
        int k = 0;

        // k, taken from FWMath.log of the resolution with 10d, only sets the scale of the returned
        // product after adding 2 and clamping at 0; round then resets the scale to nD.
        k = 0 - Math.round((float) FWMath.log(resolution.doubleValue(), 10d));

        // Counts how many resolution steps val holds, kept to 25 decimals so that the method
        // switch decides the whole step: 12.34 / 0.05 = 246.8, which NEAR and SUP make 247 (12.35)
        // and INF makes 246 (12.30).
        BigDecimal p = val.divide(resolution, 25, BigDecimal.ROUND_HALF_UP);

        // construct number with no decimals
        switch (method) {
            case SUP:
                p = p.setScale(0, BigDecimal.ROUND_CEILING);
                break;
            case INF:
                p = p.setScale(0, BigDecimal.ROUND_FLOOR);
                break;
            default:
                p = p.setScale(0, BigDecimal.ROUND_HALF_UP);
                break;
        }

        k = k + 2; // solve rounding problem

        k = k < 0 ? 0 : k;
        return p.multiply(resolution).setScale(k, BigDecimal.ROUND_HALF_UP);
    }

    /**
     * Rounds to a multiple of resolution, then sets scale nD in the same direction as method. A
     * zero resolution returns val without applying nD. The resolution goes through its String
     * form, so 0.05 stays exactly 0.05 rather than its binary approximation.
     */
    public static BigDecimal round(BigDecimal val, double resolution, int nD, char method) {
        if (resolution == 0d) {
            return val;
        }

        switch (method) {
            case SUP:
                return mround(val, new BigDecimal("" + resolution), method).setScale(nD, BigDecimal.ROUND_CEILING);
            case INF:
                return mround(val, new BigDecimal("" + resolution), method).setScale(nD, BigDecimal.ROUND_FLOOR);
            default:
                return mround(val, new BigDecimal("" + resolution), method).setScale(nD, BigDecimal.ROUND_HALF_UP);
        }
    }

    public static double round(double val, double resolution, int nD, char method) {
        if (resolution == 0d) {
            return val;
        }

        // Built from the decimal String of val rather than from the double itself, so 12.34 is
        // divided exactly.
        return round(new BigDecimal("" + val), resolution, nD, method).doubleValue();
    }

    public static float round(float val, double resolution, int nD, char method) {
        if (resolution == 0d) {
            return val;
        }

        return round(new BigDecimal("" + val), resolution, nD, method).floatValue();
    }

    /**
     * new BigDecimal(val) throws NumberFormatException on non-numeric text, but a zero resolution
     * returns even such text unchanged.
     */
    public static String round(String val, double resolution, int nD, char method) {
        if (resolution == 0d) {
            return val;
        }

        return round(new BigDecimal(val), resolution, nD, method).toString();
    }

    protected static String strFormat(double toCompile, int nD) {
        String compiledStr = "";

        // new BigDecimal(double) takes the exact binary value, which for most decimal fractions is
        // a long expansion; setScale HALF_UP at nD brings it back to nD digits.
        BigDecimal bd = new BigDecimal(toCompile);
        bd = bd.setScale(nD, BigDecimal.ROUND_HALF_UP);

        // build left portion
        compiledStr = compiledStr + strFormatInt(bd.setScale(nD, BigDecimal.ROUND_HALF_UP));

        if (compiledStr.length() == 0) {
            compiledStr = compiledStr + '0';
        }

        return compiledStr;
    }

    protected static String strFormatInt(BigDecimal b1) {
        if (b1 == null) {
            return null;
        }

        // For a negative value index 0 holds '-', so no separator may go right after it: "-123"
        // stays as is, while "-1234567.89" becomes "-1'234'567.89".
        int firstValidChar = b1.signum() == -1 ? 1 : 0;

        /*
         * intValue overflows 2147483647
         */

        StringBuffer sb = new StringBuffer(b1.toString());

        int strSize = sb.toString().indexOf(".");
        if (strSize < 0) {
            strSize = sb.toString().length();
        }

        // Inserts from right to left, so positions still to be visited are not shifted; a
        // separator goes before every third digit, counting left from the point or the end.
        for (int i = strSize - 3; i > firstValidChar; i = i - 3) {
            sb.insert(i, '\'');
        }

        return sb.toString();
    }

    /**
     * Same grouping as the BigDecimal version, but no scale is set, so the string holds the full
     * binary expansion of the double; 0.1 yields dozens of decimal digits.
     */
    protected static String strFormatInt(double toCompile) {
        int firstValidChar = toCompile < 0 ? 1 : 0;

        /*
         * intValue overflows 2147483647
         */
        StringBuffer s = new StringBuffer(new BigDecimal(toCompile).toString());

        int strSize = s.toString().indexOf(".");
        if (strSize < 0) {
            strSize = s.toString().length();
        }
        for (int i = strSize - 3; i > firstValidChar; i = i - 3) {
            s.insert(i, '\'');
        }

        return s.toString();
    }

    /**
     * Private, so the class is only used through its static methods.
     */
    private JANumberFormatter() {
    }

}
