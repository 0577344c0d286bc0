package brisaren.framework.utils.urls;

import brisaren.framework.utils.params.FWParamString;
import brisaren.framework.utils.params.FWParamsList;
import brisaren.jade.common.JadeCodingUtil;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

/**
 * URL made of a scheme index, host, port string (empty when absent), absolute path ending in "/",
 * page name, and an ordered parameter list.
 */
public class FWUrl implements Serializable {
    /**
     * Crée une nouvelle chaîne de paramètres pour l'URL passé en paramètre
     */
    private static String getQueryString(HttpServletRequest request) {
        try {
            StringBuffer buf = new StringBuffer();
            boolean first = true;

            for (Enumeration enumeration = request.getParameterNames(); enumeration.hasMoreElements();) {
                String name = enumeration.nextElement().toString();
                // The value is taken as already decoded by the container and encoded again below.
                String value = request.getParameter(name);

                if (!first) {
                    buf.append(SEP_2);
                } else {
                    first = false;
                }

                buf.append(name);
                buf.append(EQUALS);
                buf.append(URLEncoder.encode(value, "UTF-8"));

            }
            return buf.toString();

        } catch (Exception e) {
            return "";
        }
    }

    private static final String DDOTS = ":";

    private static final String DPATH = "//";
    private static final char EQUALS = '=';

    /**
     * KEY and VALUE are parser modes in parseParams, not array indexes.
     */
    private static final int KEY = 1;

    /**
     * Positions must match the SCHEME_* constants. Index 0 (empty) is the unknown scheme.
     */
    private static final String[] SCHEMES = { "", "http", "ftp" };

    private static final String NEXT_PARAM = "&";
    private static final String PARAMS_START = "?";

    public static final int SCHEME_FTP = 2;
    public static final int SCHEME_HTTP = 1;

    public static final int SCHEME_UNKNOWN = 0;
    private static final char SEP_1 = '?';
    private static final char SEP_2 = '&';
    private static final long serialVersionUID = 1L;
    private static final String SPATH = "/";

    private static final int VALUE = 0;

    private String m_absPath = SPATH;

    private String m_host = "";
    private String m_hostPort = "";
    private String m_pageName = "";
    private FWParamsList m_paramsList = new FWParamsList();
    private int m_scheme = SCHEME_HTTP;

    public FWUrl() {
        super();
    }

    /**
     * Crée un nouvel URL de la même nature que celui copié en paramètre.
     */
    public FWUrl(FWUrl copyUrl) {
        super();
        setAbsPath(copyUrl.getAbsPath());
        setHost(copyUrl.getHost());
        setHostPort(copyUrl.getHostPort());
        setPageName(copyUrl.getPageName());
        setScheme(copyUrl.getScheme());

        for (int i = 0, size = copyUrl.getParamsCount(); i < size; i++) {
            addParam(new FWParamString(copyUrl.getParamAt(i)));
        }
    }

    /**
     * Crée un URL basé sur la requête passée en paramètre
     */
    public FWUrl(HttpServletRequest request) {
        super();
        String allParams = FWUrl.getQueryString(request);
        StringBuilder fullUrl = new StringBuilder().append(FWUrl.SCHEMES[FWUrl.SCHEME_HTTP]).append(FWUrl.DDOTS)
                .append(FWUrl.DPATH).append(request.getServerName()).append(FWUrl.DDOTS).append(request.getServerPort())
                .append(request.getContextPath()).append(request.getServletPath()).append(FWUrl.PARAMS_START)
                .append(allParams);
        parse(fullUrl.toString());
    }

    /**
     * Creer une url à partir de la string passée en paramètre.
     */
    public FWUrl(String urlString) {
        super();

        parse(urlString);
    }

    /**
     * Ajoute un paramètre à la liste.
     */
    public final void addParam(FWParamString param) {
        // Failures are logged and swallowed, so callers cannot tell the parameter was not added.
        try {
            m_paramsList.addParam(param);
        } catch (Exception e) {
            JadeCodingUtil.catchException(this, "addParam", e);
        }
    }

    /**
     * Est-ce que le paramètre est déjà dans l'url ?
     */
    public final boolean existsParam(String key) {
        return (getParam(key) != null);
    }

    /**
     * Retourne le chemin absolu de l'URL
     */
    public final String getAbsPath() {
        return m_absPath;
    }

    /**
     * Retourne le host
     */
    public final String getHost() {
        return m_host;
    }

    /**
     * Retourne le n° de port
     */
    public final String getHostPort() {
        return m_hostPort;
    }

    /**
     * Retourne le nom de la page
     */
    public final String getPageName() {
        return m_pageName;
    }

    /**
     * Retourne le paramètre associé à la clé, null sinon
     */
    public final FWParamString getParam(String key) {
        try {
            return (FWParamString) m_paramsList.getParam(key);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Retourne le paramètre à l'index donné, null sinon
     */
    public final FWParamString getParamAt(int index) {
        try {
            return (FWParamString) m_paramsList.getParamAt(index);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Retourne le nombre de paramètres de l'URL courant
     */
    public final int getParamsCount() {
        return m_paramsList.size();
    }

    /**
     * Retourne la chaine des paramètres de l'URL courant
     */
    public final String getParamsList() {
        StringBuffer buf = new StringBuffer();

        for (int i = 0, size = getParamsCount(); i < size; i++) {
            if (i > 0) {
                buf.append(SEP_2);
            }

            buf.append(getParamAt(i));
        }

        return buf.toString();
    }

    /**
     * Retourne la valeur entière du schéma définie dans SCHEMES
     */
    public final int getScheme() {
        return m_scheme;
    }

    /**
     * Retourne la valeur entière du schéma définie dans SCHEMES
     */
    public final int getSchemeInt(String scheme) {
        // Case-insensitive. Any scheme other than http or ftp, such as "https", maps to
        // SCHEME_UNKNOWN, and toString then writes an empty scheme.
        for (int i = 0; i < FWUrl.SCHEMES.length; i++) {
            if (FWUrl.SCHEMES[i].equalsIgnoreCase(scheme)) {
                return i;
            }
        }

        return FWUrl.SCHEME_UNKNOWN;
    }

    /**
     * Retourne le schema sous forme de chaine définie dans SCHEMES ou null sinon
     */
    public final String getSchemeString(int scheme) {
        try {
            // An index outside SCHEMES returns null, which toString would append as text.
            return FWUrl.SCHEMES[scheme];
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Retourne l'index du paramètre s'il existe, -1 sinon.
     */
    public final int indexOfParam(String key) {
        try {
            return m_paramsList.indexOfParam(key);
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Parse l'url en entier ainsi que tous les paramètres éventuels Retourne false si c'est raté
     */
    public final boolean parse(String strUrl) {
        // Splits at the first '?' and lets java.net.URL parse the rest. On a malformed URL it
        // returns false before changing any field. Parsed parameters are appended to the existing
        // list, not replacing it.
        try {
            // Access to the parameters position
            // in the received string...
            int paramsIndex = strUrl.indexOf(FWUrl.PARAMS_START);
            String urlWithoutParams = strUrl;

            if (paramsIndex > -1) {
                // Url actually separated from the parameters
                urlWithoutParams = strUrl.substring(0, paramsIndex);
            }

            // Parsing the URL
            URL url = null;

            try {
                url = new URL(urlWithoutParams);
            } catch (MalformedURLException e) {
                return false;
            }

            setHost(url.getHost());

            int newPort = url.getPort();
            // getPort is -1 when no port is given, stored as "" so toString omits ":port".
            setHostPort((newPort > -1) ? ("" + url.getPort()) : "");
            setScheme(getSchemeInt(url.getProtocol()));

            // Locale file
            String file = url.getFile();
            // "/app/main.jsp" gives absPath "/app/" and pageName "main.jsp". With "/main.jsp" the
            // slash is at index 0 and absPath keeps its previous value, "/" by default.
            int lastSlashIndex = file.lastIndexOf(FWUrl.SPATH);

            if (lastSlashIndex > 0) {
                setAbsPath(file.substring(0, lastSlashIndex + 1));
            }

            // There are some params...
            if (paramsIndex > -1) {
                setPageName(file.substring(lastSlashIndex + 1));

                // The substring starts with '?', which the parser treats as the start of the first
                // key.
                return parseParams(strUrl.substring(paramsIndex));
            } else {
                setPageName(file.substring(lastSlashIndex + 1));

                return true;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Parse les paramètres de l'URL (sous la forme par exemple xxx?clé1=val1&clé2=val2...
     * 
     * @return false si plantage
     * @param paramStr
     *            ... la liste texte des paramètres à lier
     */
    protected final boolean parseParams(String paramStr) {
        try {
            // Starting in VALUE mode with an empty key means text before the first '?' or '&' is
            // discarded.
            int mode = FWUrl.VALUE;
            String key = "";
            String value = "";

            int index = 0;

            for (int maxIndex = paramStr.length(); index < maxIndex;) {
                char currChar = paramStr.charAt(index++);

                // "?a=1&b=2&c" yields a=1, b=2 and c="". A pair with an empty key, such as "&=v",
                // is dropped. Repeated keys are all added. No percent-decoding is done.
                if ((currChar == FWUrl.SEP_1) || (currChar == FWUrl.SEP_2)) {
                    mode = FWUrl.KEY;

                    if (key.length() > 0) {
                        addParam(new FWParamString(key, value));
                        key = "";
                    }

                    value = "";
                } else if (currChar == FWUrl.EQUALS) {
                    // A second '=' only resets the mode and is dropped, so "a=x=y" gives a value
                    // of "xy".
                    mode = FWUrl.VALUE;
                } else if (mode == FWUrl.VALUE) {
                    value += currChar;
                } else {
                    key += currChar;
                }
            }

            if (key.length() > 0) {
                addParam(new FWParamString(key, value));
            }

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Supprime le paramètre
     */
    public final FWParamString removeParam(String key) {
        return (FWParamString) m_paramsList.removeParam(key);
    }

    /**
     * Supprime le paramètre à l'index donné
     */
    public final FWParamString removeParamAt(int index) {
        return (FWParamString) m_paramsList.removeParamAt(index);
    }

    /**
     * Remplace la valeur associée au paramètre indexé
     */
    public final void replaceParam(String id, String newValue) {
        // Adds the parameter when missing, so this always leaves id set to newValue.
        if (existsParam(id)) {
            getParam(id).setValue(newValue);
        } else {
            addParam(new FWParamString(id, newValue));
        }
    }

    /**
     * Modifie le chemin absolu de l'URL
     */
    public final void setAbsPath(String newAbsPath) {
        m_absPath = newAbsPath;
    }

    /**
     * Modifie le host
     */
    public final void setHost(String newHost) {
        m_host = newHost;
    }

    /**
     * Définit le numéro de port
     */
    public final void setHostPort(String newHostPort) {
        m_hostPort = newHostPort;
    }

    /**
     * Modifie le nom de la page
     */
    public final void setPageName(String newPageName) {
        m_pageName = newPageName;
    }

    /**
     * Définit le schéma
     */
    public final void setScheme(int scheme) {
        m_scheme = scheme;
    }

    /**
     * Retourne l'URL dans son entier, sous la forme par exemple http://host.example:8080/app/index.html?key1=value1&key2=value2...
     */
    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer();

        buf.append(getSchemeString(getScheme()));
        buf.append(FWUrl.DDOTS);
        buf.append(FWUrl.DPATH);
        buf.append(getHost());

        if (!getHostPort().equals("")) {
            buf.append(FWUrl.DDOTS);
            buf.append(getHostPort());
        }

        buf.append(getAbsPath());
        buf.append(getPageName());

        if (getParamsCount() > 0) {
            buf.append(FWUrl.PARAMS_START);

            for (int i = 0, pSize = getParamsCount(); i < pSize; i++) {
                if (i > 0) {
                    buf.append(FWUrl.NEXT_PARAM);
                }

                buf.append(getParamAt(i).toString());
            }
        }

        return buf.toString();
    }
}
