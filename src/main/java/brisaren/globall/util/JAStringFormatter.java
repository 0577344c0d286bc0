package brisaren.globall.util;

import brisaren.jade.client.util.JadeStringUtil;

/**
 * Classe utilitaire qui permet de formater les numéros AVS, les dates et les numéros de dossier
 */
public final class JAStringFormatter {

    /**
     * In these masks a space stands for one source character. Any other character is a separator
     * inserted before the next source character.
     */
    public static final String AVS = "   .  .   .";
    public static final String DATEAMJ = "    .  .";

    public static final String DATEJMA = "  .  .";
    public static final String DOSSIER = " -    -    -";

    /**
     * Fait l'inverse de formatAVS(...) en retirant les points
     * 
     * @param oldAvs
     * @return
     */
    public static String deformatAvs(String oldAvs) {

        // Empty input gives "". Every dot is removed wherever it is, unlike unFormatAVS, which
        // works by position.
        if (!JadeStringUtil.isEmpty(oldAvs)) {
            StringBuffer strBuf = new StringBuffer();
            for (int i = 0; i < oldAvs.length(); i++) {
                if (oldAvs.charAt(i) != '.') {
                    strBuf.append(oldAvs.charAt(i));
                }
            }

            return strBuf.toString();

        } else {
            return "";
        }
    }

    /**
     * Formate la source selon le masque: chaque séparateur du masque est inséré avant le caractère correspondant
     * 
     * @param source
     * @param formatterString
     * @return
     */
    public static String format(String source, String formatterString) {

        // A blank mask returns the source unchanged, and the source must not be null. Characters
        // past the end of the mask are copied as they are, e.g. formatDossier("123456789012")
        // gives "1-2345-6789-012".
        if (!JadeStringUtil.isBlank(formatterString)) {
            StringBuffer buf = new StringBuffer();
            int j = 0;
            for (int i = 0; i < source.length(); i++) {
                char vCar = ' ';
                if (j < formatterString.length()) {
                    vCar = formatterString.charAt(j);
                } else {
                    vCar = ' ';
                }
                if (vCar != ' ') {
                    // A separator also takes the slot of the space that follows it in the mask,
                    // hence the step of two. As a result, each separator lands at its own mask
                    // index in the output.
                    j = j + 2;
                    buf.append(vCar);
                    buf.append(source.substring(i, i + 1));
                } else {
                    j = j + 1;
                    buf.append(source.substring(i, i + 1));
                }
            }
            return buf.toString();
        } else {
            return source;
        }
    }

    /**
     * Formate la source selon le masque en remplaçant chaque séparateur par formatValue
     * 
     * @param source
     * @param formatterString
     * @param formatValue
     * @return
     */
    public static String format(String source, String formatterString, String formatValue) {
        if (!JadeStringUtil.isBlank(formatterString)) {
            StringBuffer buf = new StringBuffer();
            int j = 0;
            for (int i = 0; i < source.length(); i++) {
                char vCar = ' ';
                if (j < formatterString.length()) {
                    vCar = formatterString.charAt(j);
                } else {
                    vCar = ' ';
                }
                if (vCar != ' ') {
                    j = j + 2;

                    // If formatValue is longer than one character, every later position shifts, so
                    // unFormat with the mask alone no longer lines up.
                    buf.append(formatValue);
                    buf.append(source.substring(i, i + 1));
                } else {
                    j = j + 1;
                    buf.append(source.substring(i, i + 1));
                }
            }
            return buf.toString();
        } else {
            return source;
        }
    }

    /**
     * Formate un numéro AVS
     * 
     * @param source
     * @return
     */
    public static String formatAVS(String source) {

        // si le source AVS est déjà formaté, on doit le déformater.

        source = (source.indexOf('.') < 0) ? source : unFormatAVS(source);

        return format(source, AVS);
    }

    /**
     * Formate un numéro AVS avec le séparateur donné
     * 
     * @param source
     * @param formatValue
     * @return
     */
    public static String formatAVS(String source, String formatValue) {

        // si le source AVS est déjà formaté, on doit le déformater.

        source = (source.indexOf('.') < 0) ? source : unFormatAVS(source);

        return format(source, AVS, formatValue);
    }

    public static String formatDateAMJ(String source) {
        return format(source, DATEAMJ);
    }

    /**
     * Formatte les dates du format AMJ & permet de remplacer le séparateur
     * 
     * @param source
     * @param formatValue
     * @return
     */
    public static String formatDateAMJ(String source, String formatValue) {
        return format(source, DATEAMJ, formatValue);
    }

    /**
     * Formatte les dates du format JMA
     * 
     * @param source
     * @return
     */
    public static String formatDateJMA(String source) {
        return format(source, DATEJMA);
    }

    public static String formatDateJMA(String source, String formatValue) {
        return format(source, DATEJMA, formatValue);
    }

    public static String formatDossier(String source) {
        return format(source, DOSSIER);
    }

    public static String formatDossier(String source, String formatValue) {
        return format(source, DOSSIER, formatValue);
    }

    /**
     * Retire le formatage selon le masque
     * 
     * @param source
     * @param formatterString
     * @return
     */
    public static String unFormat(String source, String formatterString) {
        if (!JadeStringUtil.isBlank(formatterString) && !JadeStringUtil.isBlank(source)) {
            StringBuffer buf = new StringBuffer();
            int j = 0;
            for (int i = 0; i < formatterString.length(); i++) {
                if (formatterString.substring(i, i + 1).equalsIgnoreCase(" ") && i < source.length()) {
                    buf.append(source.substring(i, i + 1));
                }
                j = i;
            }
            if (formatterString.length() < source.length()) {
                buf.append(source.substring(j + 1));
            }

            return buf.toString();
        } else {
            return source;
        }
    }

    /**
     * Retire toutes les occurrences de formatValue
     * 
     * @param source
     * @param formatterString
     * @param formatValue
     * @return
     */
    public static String unFormat(String source, String formatterString, String formatValue) {
        if (!JadeStringUtil.isBlank(formatValue)) {
            StringBuffer buf = new StringBuffer();
            for (int i = 0; i < source.length(); i++) {
                // Each single source character is compared with formatValue, ignoring case, so
                // only a one-character formatValue can ever match.
                if (!source.substring(i, i + 1).equalsIgnoreCase(formatValue)) {
                    buf.append(source.substring(i, i + 1));
                }
            }
            return buf.toString();
        } else {
            return source;
        }
    }

    public static String unFormatAVS(String source) {
        return unFormat(source, AVS);
    }

    public static String unFormatAVS(String source, String formatValue) {
        return unFormat(source, AVS, formatValue);
    }

    public static String unFormatDateAMJ(String source) {
        return unFormat(source, DATEAMJ);
    }

    /**
     * Retire toutes les occurrences de formatValue
     * 
     * @param source
     * @param formatValue
     * @return
     */
    public static String unFormatDateAMJ(String source, String formatValue) {
        return unFormat(source, DATEAMJ, formatValue);
    }

    /**
     * Retire le formatage JMA.
     * 
     * @param source
     * @return
     */
    public static String unFormatDateJMA(String source) {
        return unFormat(source, DATEJMA);
    }

    /**
     * Retire toutes les occurrences de formatValue
     * 
     * @param source
     * @param formatValue
     * @return
     */
    public static String unFormatDateJMA(String source, String formatValue) {
        return unFormat(source, DATEJMA, formatValue);
    }

    /**
     * Défait un format de dossier
     * 
     * @param source
     * @return
     */
    public static String unFormatDossier(String source) {
        return unFormat(source, DOSSIER);
    }

    /**
     * Retire toutes les occurrences de formatValue
     * 
     * @param source
     * @param formatValue
     * @return
     */
    public static String unFormatDossier(String source, String formatValue) {
        return unFormat(source, DOSSIER, formatValue);
    }

    /**
     * Constructor JAStringFormatter.
     */
    private JAStringFormatter() {

    }
}
