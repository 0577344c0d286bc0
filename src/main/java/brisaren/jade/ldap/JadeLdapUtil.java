package brisaren.jade.ldap;

import brisaren.jade.admin.JadeAdminServiceLocatorProvider;
import brisaren.jade.client.util.JadeConversionUtil;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.common.Jade;
import brisaren.jade.log.JadeLogger;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;

import javax.naming.CommunicationException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

/**
 * Classe accedant au service de navigation d'annuaire LDAP (JNDI)
 */
public final class JadeLdapUtil {
    /**
     * Used as the search count limit. With JNDI SearchControls, 0 means no limit, so every match
     * is returned.
     */
    private final static int DEFAULT_PAGE_SIZE = 0;

    /**
     * Effectue une recherche ldap. retourne le nom distinct de la premiere valeur trouvé du critére de recherche.
     * 
     * @param ictx
     *            contexte initial ldap
     * @param filter
     *            critére de recherche
     * @param base
     *            node ldap
     * @return dn ldap.
     * @throws Exception
     */
    public static String findDn(DirContext ictx, String filter, String base) throws Exception {
        // Returns the DN of the first entry found in the subtree under base. Returns null when the
        // search yields no enumeration or no entry.
        if (ictx == null) {
            throw new NamingException("No initial context");
        }

        SearchControls controle = new SearchControls();
        controle.setSearchScope(SearchControls.SUBTREE_SCOPE);
        controle.setCountLimit(DEFAULT_PAGE_SIZE);

        if (JadeAdminServiceLocatorProvider.getInstance().isVerbose()) {
            JadeLogger.info(ictx, "ldapsearch(" + base + ", " + filter + ", " + controle + ")");
        }

        NamingEnumeration<SearchResult> e = null;
        try {
            e = ictx.search(base, filter, controle);
        } catch (CommunicationException ce) {
            // Without a user directory config file the connection error is rethrown as is.
            // Otherwise the provider is reset, the config is reread and the search is retried once
            // on a new context. A failure of the retry propagates.
            if (JadeStringUtil.isEmpty(Jade.getInstance().getUserDirectoryConfigFile())) {
                throw ce;
            } else {
                // le LdapServer a peut-etre change!
                // ====> on recharge le fichier de config et
                // on se reconnecte (avec le nouveau host/port)
                JadeAdminServiceLocatorProvider.resetProvider();
                try {
                    DirContext ctx = JadeAdminServiceLocatorProvider.getInstance()
                            .getCtx((JadeUserDirectoryLdapConfig) JadeUserDirectoryConfigReader
                                    .read(Jade.getInstance().getUserDirectoryConfigFile()));
                    // Only this retry uses the new context. The caller's ictx is not replaced and
                    // is still the one used for logging.
                    e = ctx.search(base, filter, controle);
                } catch (Exception e1) {
                    throw e1;
                }
            }
        }

        if (e == null) {
            if (JadeAdminServiceLocatorProvider.getInstance().isVerbose()) {
                JadeLogger.info(ictx,
                        "ldapsearch(" + base + ", " + filter + ", " + controle + ") returns an empty array");
            }
            return null;
        }

        // Only the first result is read; further matches are ignored.
        if (e.hasMore()) {
            SearchResult r = e.next();
            return r.getNameInNamespace();
        } else {
            return null;
        }

    }

    /**
     * Effectue une recherche ldap. retourne la liste des attributs de chaque résultat correspondant au critére de
     * recherche.
     * 
     * @param ictx
     *            contexte initial ldap
     * @param filter
     *            critére de recherche
     * @param base
     *            node ldap
     * @return attributs des résultats.
     * @throws Exception
     */
    public static List<Attributes> ldapFind(DirContext ictx, String filter, String base) throws Exception {
        // Returns null when no enumeration was obtained, and an empty list when the search matched
        // nothing.
        if (ictx == null) {
            throw new NamingException("No initial context");
        }

        SearchControls controle = new SearchControls();
        controle.setSearchScope(SearchControls.SUBTREE_SCOPE);
        controle.setCountLimit(DEFAULT_PAGE_SIZE);

        if (JadeAdminServiceLocatorProvider.getInstance().isVerbose()) {
            JadeLogger.info(ictx, "ldapsearch(" + base + ", " + filter + ", " + controle + ")");
        }

        NamingEnumeration<SearchResult> e = null;
        try {
            e = ictx.search(base, filter, controle);
        } catch (CommunicationException ce) {
            if (JadeStringUtil.isEmpty(Jade.getInstance().getUserDirectoryConfigFile())) {
                throw ce;
            } else {
                // le LdapServer a peut-etre change!
                // ====> on recharge le fichier de config et
                // on se reconnecte (avec le nouveau host/port)
                JadeAdminServiceLocatorProvider.resetProvider();
                try {
                    DirContext ctx = JadeAdminServiceLocatorProvider.getInstance()
                            .getCtx((JadeUserDirectoryLdapConfig) JadeUserDirectoryConfigReader
                                    .read(Jade.getInstance().getUserDirectoryConfigFile()));
                    e = ctx.search(base, filter, controle);
                } catch (Exception e1) {
                    throw e1;
                }
            }
        }

        if (e == null) {
            if (JadeAdminServiceLocatorProvider.getInstance().isVerbose()) {
                JadeLogger.info(ictx,
                        "ldapsearch(" + base + ", " + filter + ", " + controle + ") returns an empty array");
            }
            return null;
        }

        List<Attributes> res = new ArrayList<Attributes>();

        while (e.hasMore()) {
            SearchResult r = e.next();
            res.add(r.getAttributes());
        }

        return res;
    }

    /**
     * Effectue une recherche ldap. retourne une liste de style String correspondant au critére de recherche.
     * 
     * @param ictx
     *            contexte initial ldap
     * @param filter
     *            critére de recherche
     * @param base
     *            node ldap
     * @param field
     *            champ a rechercher
     * @return valeurs du champ dans les résultats.
     * @throws Exception
     */
    public static String[] ldapFind(DirContext ictx, String filter, String base, String field) throws Exception {
        // Unlike the other searches, this one returns an empty array rather than null when no
        // enumeration was obtained.
        if (ictx == null) {
            throw new NamingException("No initial context");
        }
        SearchControls controle = new SearchControls();
        controle.setSearchScope(SearchControls.SUBTREE_SCOPE);
        controle.setCountLimit(DEFAULT_PAGE_SIZE);

        if (JadeAdminServiceLocatorProvider.getInstance().isVerbose()) {
            JadeLogger.info(ictx, "ldapsearch(" + base + ", " + filter + ", " + controle + ")");
        }
        NamingEnumeration<SearchResult> e = null;
        try {
            e = ictx.search(base, filter, controle);
        } catch (CommunicationException ce) {
            if (JadeStringUtil.isEmpty(Jade.getInstance().getUserDirectoryConfigFile())) {
                throw ce;
            } else {
                // le LdapServer a peut-etre change!
                // ====> on recharge le fichier de config et
                // on se reconnecte (avec le nouveau host/port)
                JadeAdminServiceLocatorProvider.resetProvider();
                try {
                    DirContext ctx = JadeAdminServiceLocatorProvider.getInstance()
                            .getCtx((JadeUserDirectoryLdapConfig) JadeUserDirectoryConfigReader
                                    .read(Jade.getInstance().getUserDirectoryConfigFile()));
                    e = ctx.search(base, filter, controle);
                } catch (Exception e1) {
                    throw e1;
                }
            }
        }

        if (e == null) {
            if (JadeAdminServiceLocatorProvider.getInstance().isVerbose()) {
                JadeLogger.info(ictx,
                        "ldapsearch(" + base + ", " + filter + ", " + controle + ") returns an empty array");
            }
            return new String[0];
        }

        Collection result = new ArrayList();
        while (e.hasMore()) {
            SearchResult r = e.next();
            // Entries without the field are skipped. A multi-valued field adds all its values, so
            // the array can be longer than the number of entries.
            if (r.getAttributes().get(field) != null) {
                Enumeration enumerator = r.getAttributes().get(field).getAll();
                if (enumerator != null) {
                    while (enumerator.hasMoreElements()) {
                        result.add(enumerator.nextElement());
                    }
                }
            }
        }

        // Every collected value must be a String. A binary value such as byte[] makes toArray
        // throw ArrayStoreException.
        String[] resultArray = (String[]) result.toArray(new String[result.size()]);

        if (JadeAdminServiceLocatorProvider.getInstance().isVerbose()) {
            JadeLogger.info(ictx,
                    "ldapsearch(" + base + ", " + filter + ", " + controle + ") returns: "
                            + JadeConversionUtil.toLogString(resultArray));
        }

        return resultArray;
    }

    /**
     * Effectue une recherche ldap. retourne la liste d'attribut du premier résultat.
     * 
     * @param ictx
     *            contexte initial ldap
     * @param filter
     *            critére de recherche
     * @param base
     *            node ldap
     * @return attributs du premier résultat.
     * @throws Exception
     */
    public static Attributes ldapLoad(DirContext ictx, String filter, String base) throws Exception {
        // Returns the attributes of the first match only, or null when there is none.
        if (ictx == null) {
            throw new NamingException("No initial context");
        }

        SearchControls controle = new SearchControls();
        controle.setSearchScope(SearchControls.SUBTREE_SCOPE);
        controle.setCountLimit(DEFAULT_PAGE_SIZE);

        if (JadeAdminServiceLocatorProvider.getInstance().isVerbose()) {
            JadeLogger.info(ictx, "ldapsearch(" + base + ", " + filter + ", " + controle + ")");
        }
        NamingEnumeration<SearchResult> e = null;
        try {
            e = ictx.search(base, filter, controle);
        } catch (CommunicationException ce) {
            if (JadeStringUtil.isEmpty(Jade.getInstance().getUserDirectoryConfigFile())) {
                throw ce;
            } else {
                // le LdapServer a peut-etre change!
                // ====> on recharge le fichier de config et
                // on se reconnecte (avec le nouveau host/port)
                JadeAdminServiceLocatorProvider.resetProvider();
                try {
                    DirContext ctx = JadeAdminServiceLocatorProvider.getInstance()
                            .getCtx((JadeUserDirectoryLdapConfig) JadeUserDirectoryConfigReader
                                    .read(Jade.getInstance().getUserDirectoryConfigFile()));
                    e = ctx.search(base, filter, controle);
                } catch (Exception e1) {
                    throw e1;
                }
            }
        }

        if (e == null) {
            if (JadeAdminServiceLocatorProvider.getInstance().isVerbose()) {
                JadeLogger.info(ictx,
                        "ldapsearch(" + base + ", " + filter + ", " + controle + ") returns an empty array");
            }
            return null;
        }

        if (e.hasMore()) {
            SearchResult r = e.next();
            return r.getAttributes();
        } else {
            return null;
        }
    }

    /**
     * Escapes a value for use inside an LDAP filter, per RFC 2254, so it must not be applied to a
     * whole filter. For example, "a*(b" becomes "a\2a\28b" and 'é' becomes "\c3\a9". A null input
     * throws NullPointerException.
     */
    public static String sanitize(String input) {
        String s = "";

        for (int i = 0; i < input.length(); ++i) {
            char c = input.charAt(i);

            // From RFC 2254
            if (c == '*') {
                // escape asterisk
                s += "\\2a";
            } else if (c == '(') {
                // escape left parenthesis
                s += "\\28";
            } else if (c == ')') {
                // escape right parenthesis
                s += "\\29";
            } else if (c == '\\') {
                // escape backslash
                s += "\\5c";
            } else if (c == 0x00) {
                // null
                s += "\\00";
            } else if (c <= 0x7f) {
                // regular 1-byte UTF-8 char
                s += String.valueOf(c);
            } else if (c >= 0x80) {
                // higher UTF-8 chars
                try {
                    // Every Java platform supports UTF-8, so the catch below is not reached in
                    // practice.
                    byte[] utf8bytes = String.valueOf(c).getBytes("UTF8");
                    for (byte b : utf8bytes) {
                        // %x on a Byte formats a negative byte as unsigned, so 0xC3 prints as
                        // "c3", not "ffffffc3".
                        s += String.format("\\%02x", b);
                    }
                } catch (UnsupportedEncodingException e) {
                    // do nothing
                }
            }
        }

        return s;
    }

    // hide ctor
    private JadeLdapUtil() {
    }
}
