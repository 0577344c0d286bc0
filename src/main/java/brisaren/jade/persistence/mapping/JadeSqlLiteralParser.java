package brisaren.jade.persistence.mapping;

import brisaren.jade.client.util.JadeStringUtil;

import java.util.ArrayList;

/**
 * Classe de parsing des définitions de recherches personnalisées à formater sous forme littéral SQL.
 * 
 */
public final class JadeSqlLiteralParser {

    /** Préfixe d'une référence à un champs */
    static final String PREFIX_REF_FIELD = "#{";
    /** Préfixe d'une référence à une table */
    static final String PREFIX_REF_TABLE = "@{";
    /** Préfixe d'une référence à une variable de recherche */
    static final String PREFIX_SEARCH_VARIABLE = "${";
    /** Suffixe */
    static final String SUFFIX = "}";

    /**
     * Rajoute un espace au début et à la fin du fragment passé en paramètre si nécessaire.
     * 
     * @param nextFragment le dernier fragment parsé
     * 
     * @return le framgent de descriptions littéralle SQL
     */
    private static String addSpaces(String nextFragment) {
        // Requires a non-empty fragment, because charAt(0) would throw on "".
        if (' ' != nextFragment.charAt(0)) {
            nextFragment = ' ' + nextFragment;
        }
        if (' ' != nextFragment.charAt(nextFragment.length() - 1)) {
            nextFragment += ' ';
        }
        return nextFragment;
    }

    /**
     * Obtient le préfixe suivant dans la définition littérale.
     * 
     * @param literalDefinedValue la définition littérale à parser
     * 
     * @return le préfixe suivant dans la définition littérale
     */
    private static String getNextPrefix(String literalDefinedValue) {
        String nextPrefix = null;

        // Only a '{' preceded by '#', '@' or '$' counts. Any other brace is skipped by cutting the
        // text after it, and a brace at index 0 is never a prefix.
        while ((nextPrefix == null) && (literalDefinedValue.indexOf('{') > 0)) {
            if (literalDefinedValue.indexOf('{') > 0) {
                nextPrefix = literalDefinedValue.substring(literalDefinedValue.indexOf('{') - 1, literalDefinedValue
                        .indexOf('{') + 1);

                if (!JadeSqlLiteralParser.PREFIX_REF_FIELD.equals(nextPrefix)
                        && !JadeSqlLiteralParser.PREFIX_REF_TABLE.equals(nextPrefix)
                        && !JadeSqlLiteralParser.PREFIX_SEARCH_VARIABLE.equals(nextPrefix)) {
                    literalDefinedValue = literalDefinedValue.substring(literalDefinedValue.indexOf('{') + 1);
                    nextPrefix = null;
                }
            }
        }

        return nextPrefix;
    }

    /**
     * Parse une définition littéral SQL de où.
     * 
     * @param literalDefinedValue la définition littéral à parser
     * 
     * @return un tableau de String contenant l'ensemble des valeurs littérales à assembler pour contruire un littéral
     *         SQL
     * 
     * @throws JadeSqlLiteralParserException en cas d'exception de parser du où SQL
     */
    static String[] parse(String literalDefinedValue) throws JadeSqlLiteralParserException {
        String nextFragment = null;
        ArrayList fragments = new ArrayList();

        // Splits text into reference fragments such as "#{a}", "${b}" and "@{t}", plus plain text
        // between them. For example, "#{a}=${b}" gives "#{a}", " = ", "${b}". The loop ends once
        // no text remains.
        while ((nextFragment = parseNextFragment(literalDefinedValue)) != null) {

            // A fragment is always a prefix of the remaining text, so cutting by its length
            // advances past it.
            if (literalDefinedValue.length() > nextFragment.length()) {
                literalDefinedValue = literalDefinedValue.substring(nextFragment.length());
            } else {
                literalDefinedValue = null;
            }

            // Reference fragments are kept exactly as written. Plain text is padded so that joined
            // fragments keep SQL tokens apart.
            if (JadeSqlLiteralParser.getNextPrefix(nextFragment) == null) {
                nextFragment = JadeSqlLiteralParser.addSpaces(nextFragment);
            }
            fragments.add(nextFragment);
        }
        return (String[]) fragments.toArray(new String[fragments.size()]);
    }

    /**
     * Parse le fragment littérale suivant dans la chaîne de caractère littérale.
     * 
     * @param literalDefinedValue la définition littérable à parser
     * 
     * @return le fragment littéral suivant dans la chaîne de caractère littérale
     * 
     * @throws JadeSqlLiteralParserException en cas d'exception de parsing de la définition littérale
     */
    private static String parseNextFragment(String literalDefinedValue) throws JadeSqlLiteralParserException {

        String nextFragment = null;

        if (!JadeStringUtil.isEmpty(literalDefinedValue)) {
            if ((literalDefinedValue.indexOf(JadeSqlLiteralParser.PREFIX_REF_FIELD) == 0)
                    || (literalDefinedValue.indexOf(JadeSqlLiteralParser.PREFIX_SEARCH_VARIABLE) == 0)
                    || (literalDefinedValue.indexOf(JadeSqlLiteralParser.PREFIX_REF_TABLE) == 0)) {

                // The text starts with a prefix, so '}' cannot be at index 0. This catches a '}'
                // that is missing entirely.
                if (literalDefinedValue.indexOf(JadeSqlLiteralParser.SUFFIX) <= 0) {
                    throw new JadeSqlLiteralParserException(
                            "Invalid SQL literal search instruction - No suffix defined for start of referenced field ou search variable!");
                }
                // Rejects a new reference that opens before the first '}'. Prefixes are searched
                // from index 2, past the opening one. For example, "#{a${b}}" fails because "${"
                // precedes '}'.
                if (((literalDefinedValue.indexOf(JadeSqlLiteralParser.SUFFIX) > (literalDefinedValue.substring(2)
                        .indexOf(JadeSqlLiteralParser.PREFIX_REF_FIELD) + 2)) && (literalDefinedValue.substring(2).indexOf(
                        JadeSqlLiteralParser.PREFIX_REF_FIELD) > -1))
                        || ((literalDefinedValue.indexOf(JadeSqlLiteralParser.SUFFIX) > (literalDefinedValue.substring(
                                2).indexOf(JadeSqlLiteralParser.PREFIX_SEARCH_VARIABLE) + 2)) && (literalDefinedValue
                                .substring(2).indexOf(JadeSqlLiteralParser.PREFIX_SEARCH_VARIABLE) > -1))
                        || ((literalDefinedValue.indexOf(JadeSqlLiteralParser.SUFFIX) > (literalDefinedValue.substring(
                                2).indexOf(JadeSqlLiteralParser.PREFIX_REF_TABLE) + 2)) && (literalDefinedValue.substring(2)
                                .indexOf(JadeSqlLiteralParser.PREFIX_REF_TABLE) > -1))) {
                    throw new JadeSqlLiteralParserException(
                            "Invalid SQL literal search instruction - Closing referenced field or search variable or referenced table has to be done before opening a new one!");
                } else {
                    // The reference runs up to and including the first '}'. For example, "#{a} =
                    // 1" gives "#{a}".
                    nextFragment = literalDefinedValue.substring(0, literalDefinedValue
                            .indexOf(JadeSqlLiteralParser.SUFFIX) + 1);
                }
            } else if ((literalDefinedValue.indexOf(JadeSqlLiteralParser.PREFIX_REF_FIELD) > 0)
                    || (literalDefinedValue.indexOf(JadeSqlLiteralParser.PREFIX_SEARCH_VARIABLE) > 0)
                    || (literalDefinedValue.indexOf(JadeSqlLiteralParser.PREFIX_REF_TABLE) > 0)) {

                // Plain text up to the first recognised prefix. This is never empty, since no
                // prefix sits at index 0.
                nextFragment = literalDefinedValue.substring(0, literalDefinedValue
                        .indexOf(getNextPrefix(literalDefinedValue)));

            } else {
                nextFragment = literalDefinedValue;
            }
        }

        return nextFragment;
    }

    /**
     * Empêche l'instanciation d'une instance de la classe JadeSqlLiteralParser.
     */
    private JadeSqlLiteralParser() {
        super();
    }

}
