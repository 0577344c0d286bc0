package brisaren.jade.fs;

/**
 * Liste statique des schéma utilisés pour les JadeFsService.
 * 
 */
public final class JadeFsSchemes {

    /**
     * Schema utilisé pour le SFTP "secure file transfert protocol"
     */
    public static final String SFTP = "sftp:";

    /**
     * Schéma utilisé pour l'accès aux fichiers
     */
    public static final String FILE = "file:";

    /**
     * Schéma utilisé pour l'accès FTP de Apache Commons
     */
    public static final String FTP = "ftp:";

    /**
     * Schéma ftpa
     */
    public static final String FTPA = "ftpa:";

    /**
     * ftp en passif
     */
    public static final String FTPP = "ftpp:";

    /**
     * schéma utilisé pour l'accès FTP de Apache Commons - force l'accès en lecture en mode AsciiMode
     */
    public static final String AFTP = "aftp:";

    /**
     * Pour les autres implémentation FTP (type Unix, VMS...)
     */
    public static final String FTP4 = "ftp4:";

    /**
     * FTPJ : implémentation JFtp
     */
    public static final String FTPJ = "ftpj:";

    /**
     * Schema utilisé pour le FTPS "Secure FTP"
     */
    public static final String FTPS = "ftps:";

    /**
     * Schéma par défaut - non défini (fichier local)
     */
    public static final String NONE = "";

    /**
     * Pour accèder au JDBC.
     */
    public static final String JDBC = "jdbc:";

    /**
     * HTTP
     */
    public static final String HTTP = "http:";

    /**
     * HTTPS
     */
    public static final String HTTPS = "https:";

    /**
     * Constructeur (jamais appelé)
     */
    private JadeFsSchemes() {
        // Private, so the class is never instantiated; it only holds constants. Every scheme
        // except NONE keeps its trailing colon, e.g. "sftp:". Compare against the full prefix
        // including the colon.
        super();
    }

}
