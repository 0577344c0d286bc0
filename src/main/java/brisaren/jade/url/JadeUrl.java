/*
 * setUrl parses a URL or path into scheme, credentials, host, port, directory and file, and getUrl
 * and getRoot rebuild text from those parts. All fields start empty, with port 0. isRemote, true
 * for any non-empty scheme other than "file:", decides whether an authority part is parsed and
 * printed.
 */
package brisaren.jade.url;

import java.io.Serializable;

/**
 * Décomposition d'une URL de fichier.
 * <p>
 * Formes acceptées:
 * <ul>
 * <li>un chemin local: <code>/dir/file.txt</code>, <code>c:\dir\file.txt</code> (schéma vide)</li>
 * <li><code>file:/dir/file.txt</code> ou <code>file:///dir/file.txt</code> (schéma <code>file:</code>)</li>
 * <li><code>scheme://[user[:password]@]host[:port]/dir/file.txt</code> (ftp:, sftp:, jdbc:...); le chemin distant
 * est relatif, sans le '/' de tête: <code>getPath()</code> rend <code>dir/</code>.</li>
 * </ul>
 * Le schéma est rendu avec ses deux points, comme dans {@link brisaren.jade.fs.JadeFsSchemes}.
 * </p>
 */
public class JadeUrl implements Serializable {

    private static final long serialVersionUID = 1L;

    private String file = "";
    private String hostname = "";
    private String password = "";
    private String path = "";
    private int port = 0;
    private String scheme = "";
    private String user = "";

    public JadeUrl() {
        super();
    }

    /**
     * @return le nom du fichier, avec son extension
     */
    public String getFile() {
        return file;
    }

    /**
     * @return le chemin et le nom du fichier
     */
    public String getFullPath() {
        return path + file;
    }

    public String getHostname() {
        return hostname;
    }

    public String getPassword() {
        return password;
    }

    /**
     * @return le chemin du répertoire, terminé par un séparateur (ou vide)
     */
    public String getPath() {
        return path;
    }

    /**
     * @return le port, 0 s'il n'est pas donné
     */
    public int getPort() {
        return port;
    }

    /**
     * @return la racine de l'URL (schéma, utilisateur, mot de passe, serveur et port), qui identifie une connexion
     */
    public String getRoot() {
        return getRoot(true);
    }

    private String getRoot(boolean withPassword) {
        if (!isRemote()) {
            return scheme;
        }
        StringBuilder root = new StringBuilder(scheme).append("//");
        if (user.length() > 0) {
            root.append(user);
            if (withPassword && (password.length() > 0)) {
                root.append(':').append(password);
            }
            root.append('@');
        }
        root.append(hostname);
        if (port > 0) {
            root.append(':').append(port);
        }
        return root.toString();
    }

    /**
     * @return la racine sans le mot de passe, pour les traces
     */
    public String getSafeRoot() {
        return getRoot(false);
    }

    /**
     * @return le schéma avec ses deux points ("ftp:", "file:"...), vide pour un chemin local
     */
    public String getScheme() {
        return scheme;
    }

    /**
     * @return l'URL recomposée
     */
    public String getUrl() {
        if (isRemote()) {
            return getRoot() + "/" + getFullPath();
        }
        return scheme + getFullPath();
    }

    public String getUser() {
        return user;
    }

    private boolean isRemote() {
        return (scheme.length() > 0) && !"file:".equals(scheme);
    }

    /**
     * Remplace le nom du fichier en gardant le reste de l'URL.
     * 
     * @param newFile
     *            le nouveau nom de fichier
     */
    public void setFile(String newFile) {
        file = (newFile == null) ? "" : newFile;
    }

    /**
     * Décompose l'URL.
     * 
     * @param url
     *            l'URL ou le chemin
     * @throws JadeUrlMalformedException
     *             si l'URL est vide, ou si le serveur ou le port d'une URL distante sont invalides
     */
    public void setUrl(String url) throws JadeUrlMalformedException {
        if ((url == null) || (url.trim().length() == 0)) {
            throw new JadeUrlMalformedException("Empty URL");
        }
        // path and file are not cleared here but are always set at the end; if an exception is
        // thrown in between, the fields set so far keep their new values while path and file still
        // hold the previous URL.
        scheme = "";
        user = "";
        password = "";
        hostname = "";
        port = 0;

        String rest = url.trim();
        int colon = rest.indexOf(':');
        // un schéma a au moins deux caractères, pour ne pas confondre avec une lettre de lecteur (c:)
        if ((colon > 1) && rest.substring(0, colon).matches("[a-zA-Z][a-zA-Z0-9+.\\-]*")) {
            // The part before the colon must start with a letter, e.g. "1a:x" has no scheme;
            // lowercasing makes "FTP:" and "ftp:" equal.
            scheme = rest.substring(0, colon + 1).toLowerCase();
            rest = rest.substring(colon + 1);
        }

        if ("file:".equals(scheme)) {
            // file:///dir ou file://dir ou file:/dir
            if (rest.startsWith("///")) {
                // "///dir/f" and "//dir/f" both become "/dir/f", so dir is read as a directory,
                // never as a host.
                rest = rest.substring(2);
            } else if (rest.startsWith("//")) {
                rest = rest.substring(1);
            }
        } else if (scheme.length() > 0) {
            if (!rest.startsWith("//")) {
                throw new JadeUrlMalformedException("Missing '//' after scheme: " + JadeUrlUtil.hidePassword(url));
            }
            rest = rest.substring(2);
            int slash = rest.indexOf('/');
            String authority = (slash < 0) ? rest : rest.substring(0, slash);
            rest = (slash < 0) ? "" : rest.substring(slash + 1);

            // The last '@' splits credentials from the host, so an '@' inside the password is
            // kept; the first ':' splits user from password, so a password may contain ':' but a
            // user may not.
            int at = authority.lastIndexOf('@');
            if (at >= 0) {
                String userInfo = authority.substring(0, at);
                authority = authority.substring(at + 1);
                int sep = userInfo.indexOf(':');
                if (sep >= 0) {
                    user = userInfo.substring(0, sep);
                    password = userInfo.substring(sep + 1);
                } else {
                    user = userInfo;
                }
            }
            int portSep = authority.lastIndexOf(':');
            if (portSep >= 0) {
                try {
                    // "h:21" gives 21, while "h:" or "h:x" make parseInt throw; an explicit ":0"
                    // reads the same as no port.
                    port = Integer.parseInt(authority.substring(portSep + 1));
                } catch (NumberFormatException e) {
                    throw new JadeUrlMalformedException("Invalid port: " + JadeUrlUtil.hidePassword(url));
                }
                authority = authority.substring(0, portSep);
            }
            if (authority.length() == 0) {
                throw new JadeUrlMalformedException("Missing host: " + JadeUrlUtil.hidePassword(url));
            }
            hostname = authority;
        }

        // The last '/' or '\' splits directory from file, e.g. "dir/sub/f.txt" gives path
        // "dir/sub/" and file "f.txt"; a trailing separator leaves the file empty.
        int sep = Math.max(rest.lastIndexOf('/'), rest.lastIndexOf('\\'));
        path = rest.substring(0, sep + 1);
        file = rest.substring(sep + 1);
    }

    @Override
    public String toString() {
        return getUrl();
    }
}
