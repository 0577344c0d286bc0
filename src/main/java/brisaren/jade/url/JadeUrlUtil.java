package brisaren.jade.url;

/**
 * Utilitaires sur les URL.
 */
public final class JadeUrlUtil {

    /**
     * Remplace le mot de passe des URL de la forme <code>scheme://user:password@host...</code> par des étoiles, pour
     * les traces. Les autres textes sont rendus tels quels.
     * 
     * @param url
     *            l'URL (ou un texte quelconque), peut être null
     * @return l'URL sans mot de passe lisible
     */
    public static String hidePassword(String url) {
        if (url == null) {
            return null;
        }
        StringBuilder result = new StringBuilder();
        int from = 0;
        int scheme;
        // chaque "//user:password@" du texte est masqué
        while ((scheme = url.indexOf("//", from)) >= 0) {
            int begin = scheme + 2;
            int at = url.indexOf('@', begin);
            int slash = url.indexOf('/', begin);
            int colon = url.indexOf(':', begin);
            result.append(url, from, begin);
            from = begin;
            if ((at > 0) && ((slash < 0) || (at < slash)) && (colon > 0) && (colon < at)) {
                result.append(url, begin, colon + 1).append("********");
                from = at;
            }
        }
        return result.append(url.substring(from)).toString();
    }

    private JadeUrlUtil() {
    }
}
