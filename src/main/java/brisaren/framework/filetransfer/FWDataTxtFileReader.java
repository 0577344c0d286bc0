package brisaren.framework.filetransfer;

import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.common.JadeCodingUtil;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class provides buffered reading and parsing methods for dat files. The
 * following methods MUST be overridden: - <code>_readProperties</code>
 */
public abstract class FWDataTxtFileReader {

    /** délimiteur standard (pipe) */
    private int delimiter = '|';

    /** erreurs (messages d'erreurs) */
    private Vector erreurs = new Vector();

    /** le filename */
    private String filename = null;

    /** nb lignes lues */
    private int nbLignes = 0;

    /** stop the buffer reading */
    private boolean stop = false;

    /** le header */
    private Vector vHeader = null;

    /**
     * Returns null, not an empty enumeration, when there are no errors.
     */
    public final java.util.Enumeration getErreurs() {
        if (hasErreurs()) {
            return erreurs.elements();
        }

        return null;
    }

    public final String getErreursString() {
        if (erreurs == null) {
            return "";
        }

        StringBuffer err = new StringBuffer();

        Enumeration enumeration = erreurs.elements();

        int i = 0;

        while (enumeration.hasMoreElements()) {
            err.append((String) enumeration.nextElement());

            if (i != erreurs.size() - 1) {
                err.append(", ");
            }

            i++;
        }

        // Lists the recorded line numbers separated by commas, e.g. "... contient 3 erreur(s) -
        // ligne(s) : 4, 7, 9".
        return "le fichier '" + filename + "' contient " + erreurs.size() + " erreur(s) - ligne(s) : "
                + err.toString();
    }

    /**
     * Returns the filename value.
     */
    public final String getFilename() {
        return filename;
    }

    public final int getNbLignes() {
        return nbLignes;
    }

    /**
     * Cette réference doit-etre surchargé par les instances.
     * 
     * @exception java.lang.Exception
     *                the exception description.
     */
    protected abstract void _readProperties(Hashtable properties) throws java.lang.Exception;

    public final boolean hasErreurs() {
        if ((erreurs != null) && (erreurs.size() > 0)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Méthode de lecture du fichier. La méthode de lecture est sécurisé (file
     * close). Chaque ligne est transmise à _readProperties sous forme de table
     * header -> valeur.
     * 
     * @exception java.lang.Exception
     *                the exception description.
     */
    public final void load() throws java.lang.Exception {
        // Without a file name, nothing is read and no error is raised, unlike parse.
        if (filename != null) {
            BufferedReader in = null;

            try {
                in = new BufferedReader(new FileReader(filename));

                String line = null;
                // The same table is reused for every line, so _readProperties must copy any value
                // it wants to keep.
                Hashtable hValue = new Hashtable();
                Vector vData = null;

                // initialisation du compteur
                nbLignes = 0;

                // premiere ligne : le header : déjà rempli (?)
                if (vHeader == null) {
                    // Reached only when no header was set. After setHeader, the first line is
                    // passed to _readProperties as data.
                    line = in.readLine(); // déplace le curseur
                    nbLignes++;

                    if (line == null) {
                        throw new java.lang.Exception("le fichier est vide");
                    }

                    vHeader = split(line, delimiter);
                }

                // on avance dans le fichier
                stop = false;

                // lecture des données
                while (((line = in.readLine()) != null) && !stop) {
                    // stop is checked after readLine, so a stop() call from _readProperties ends
                    // the loop before the next line is processed.
                    nbLignes++;
                    vData = split(line, delimiter);
                    hValue.clear();

                    // enumeration des élément
                    Enumeration enumeration = vData.elements();
                    int i = 0;

                    // The i-th value goes under the i-th header name, e.g. header "a|b" and line
                    // "1|2" give {a=1, b=2}.
                    while (enumeration.hasMoreElements()) {
                        // associe chaque valeur à sa colonne du header
                        hValue.put(vHeader.elementAt(i++), enumeration.nextElement());
                    }

                    _readProperties(hValue);
                }
                // fin while lecture du fichier
            } finally {
                try {
                    in.close();
                } catch (Exception e) {
                    // A failure while closing is only logged, so it never replaces an exception
                    // thrown while reading.
                    JadeCodingUtil.catchException(this, "load", e);
                }
            }
        }
    }

    /**
     * Méthode de parsing du fichier. La méthode de lecture est sécurisé (file
     * close). Contrôle de la structure du fichier : nombre de colonnes du
     * header = nombre de colonnes des lignes
     * 
     * @exception java.lang.Exception
     *                the exception description.
     */
    public final void parse() throws java.lang.Exception {
        // Only checks that every line has as many columns as the header; no line reaches
        // _readProperties.
        if (JadeStringUtil.isBlank(filename)) {
            throw new java.lang.Exception("le nom du fichier n'est pas définit");
        }

        // réinitialise la liste
        erreurs.removeAllElements();

        // initialisation du compteur
        nbLignes = 0;

        BufferedReader in = null;
        String line = null;
        boolean resetHeader = false;

        try {
            // ouverture du fichier
            in = new BufferedReader(new FileReader(filename));

            // premiere ligne : le header : déjà rempli (?)
            if (vHeader == null) {
                // Déplace le curseur
                line = in.readLine();

                // aucune data
                if (line == null) {
                    // ferme le fichier
                    in.close();

                    throw new Exception("le fichier est vide");
                }

                // The header line is counted too, so the numbers in the error list are 1-based
                // file line numbers.
                nbLignes++;

                // étalonne le header
                vHeader = split(line, delimiter);

                // A header read here is discarded afterwards, so load reads the same first line
                // again as the header.
                resetHeader = true;
            }

            // nb colonnes du header
            int nbColHeader = vHeader.size();

            // pour lire les erreurs
            while ((line = in.readLine()) != null) {
                nbLignes++;

                // nombre de colonnes différent du header = erreur
                Vector vData = split(line, delimiter);

                // Blank lines split into zero columns and are reported as errors.
                if (vData.size() != nbColHeader) {
                    // ajoute le numéro de ligne problématique
                    erreurs.add("" + nbLignes);
                }
            }
        } finally {
            try {
                in.close();
            } catch (Exception e) {
                JadeCodingUtil.catchException(this, "parse", e);
            }
        }

        // reset le header?
        if (resetHeader) {
            vHeader = null;
        }

        // All lines are checked before failing, so the error list names every bad line, not only
        // the first.
        if (hasErreurs()) {
            throw new Exception("le fichier contient des erreurs");
        }
    }

    /**
     * Associe un délimiteur au reader
     */
    public final void setDelimiter(int newValue) {
        delimiter = newValue;
    }

    /**
     * Associe un filename au reader
     */
    public final void setFilename(String newValue) {
        filename = newValue;
    }

    /**
     * Impose le header. Par défaut le header est lu dans le fichier ATTENTION:
     * si le vecteur est null => lecture du header inline
     * 
     * @param newValue
     *            Vector
     */
    public final void setHeader(Vector newValue) {
        vHeader = newValue;
    }

    /**
     * Découpe la chaîne selon le délimiteur.
     */
    final Vector split(String str, int delimiter) {
        Vector token = new Vector();

        // A null or blank line gives an empty Vector. Empty tokens are kept: "a||b" gives [a, , b]
        // and "a|" gives [a, ].
        if ((str != null) && !JadeStringUtil.isBlank(str)) {
            // stock le token
            String tmp = "";

            for (int i = 0; i < str.length(); i++) {
                // le token existe
                if (str.charAt(i) == delimiter) {
                    // ajoute le token
                    token.add(tmp);

                    // réinitialise
                    tmp = "";
                }
                // ajoute le caractère au token en cours
                else {
                    // concat
                    tmp = tmp + str.charAt(i);
                }
            }

            // ajoute le dernier token
            token.add(tmp);
        }

        return token;
    }

    /**
     * Arrête la lecture du fichier.
     */
    protected final void stop() {
        stop = true;
    }
}
