package brisaren.globall.tools;

import brisaren.jade.common.JadeCodingUtil;
import brisaren.jade.log.JadeLogger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.util.jar.JarInputStream;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * This class is used for converting files, text files or jar, zip files with replacement of texts on the fly and, if
 * necessary, writes the result of the conversion in a file If a text to replace is repetitive in the source, you must
 * use the internal method _replaceTextOnce or _replaceTextAfter
 */
public abstract class JATextFileConverter implements Runnable {

    /**
     * Contient le nom du fichier ou de l'entrée (jar, zip) en cours de traitement.
     */
    protected String currentInputName = null;

    /**
     * L'accés au fichier d'entrée
     */
    private BufferedReader input = null;

    /**
     * La dernière ligne lue
     */
    private String inputLine = null;

    /**
     * Le nom du fichier textuel d'entrée
     */
    private String inputName = null;

    /**
     * Le nom du fichier jar d'entrée
     */
    private String jarInputName = null;

    /**
     * L'accés au fichier jar de sortie
     */
    private JarOutputStream jarOutput = null;

    /**
     * Le nom du fichier jar de sortie
     */
    private String jarOutputName = null;

    /**
     * Indique que la ligne actuelle a été changée
     */
    private boolean lineChanged = false;

    /**
     * L'accés au fichier de sortie
     */
    private BufferedWriter output = null;

    /**
     * Text written for the current line; cleared after each write, so _processLine must set it
     * again for every line it wants written with content.
     */
    private String outputLine = null;

    /**
     * Le nom du fichier textuel de sortie
     */
    private String outputName = null;

    /**
     * Indique que le fichier d'entrée doit être remplacé par le fichier de sortie
     */
    private boolean replaceFile = false;

    /**
     * Le nom du fichier zip d'entrée
     */
    private String zipInputName = null;

    /**
     * L'accés au fichier zip de sortie
     */
    private ZipOutputStream zipOutput = null;

    /**
     * Le nom du fichier zip de sortie
     */
    private String zipOutputName = null;

    /**
     * Constructeur de JATextFileConverter.
     * 
     */
    public JATextFileConverter() {
        super();
    }

    /**
     * Vérifie si une chaîne est contenue dans une autre
     * 
     */
    protected final boolean _contains(final String stringToSearch, final String stringToSearchFor) {
        // An empty stringToSearchFor is always contained.
        return stringToSearch.indexOf(stringToSearchFor) != -1;
    }

    /**
     * Accéde à la dernière ligne lue
     * 
     * @return String
     */
    protected final String _getInputLine() {
        return inputLine;
    }

    /**
     * Renvoie le nom du fichier jar de sortie.
     * 
     * @return La valeur courante
     */
    final String _getJarOutputName() {
        // An explicit output name wins; otherwise replace mode writes to the input name plus
        // ".tmp", for example "app.jar" to "app.jar.tmp". Null means no output.
        if (getJarOutputName() != null) {
            return getJarOutputName();
        } else if (isReplaceFile()) {
            return getJarInputName() + ".tmp";
        } else {
            return null;
        }
    }

    /**
     * Renvoie le nom du fichier de sortie.
     * 
     * @return La valeur courante
     */
    final String _getOutputName() {
        // An explicit output name wins; otherwise replace mode writes to the input name plus
        // ".tmp". Null means no output file.
        if (getOutputName() != null) {
            return getOutputName();
        } else if (isReplaceFile()) {
            return getInputName() + ".tmp";
        } else {
            return null;
        }
    }

    /**
     * Renvoie le nom du fichier zip de sortie.
     * 
     * @return La valeur courante
     */
    final String _getZipOutputName() {
        // An explicit output name wins; otherwise replace mode writes to the input name plus
        // ".tmp". Null means no output.
        if (getZipOutputName() != null) {
            return getZipOutputName();
        } else if (isReplaceFile()) {
            return getZipInputName() + ".tmp";
        } else {
            return null;
        }
    }

    /**
     * Vérifie si la ligne a été changé.
     * 
     * @return true ou false
     */
    protected final boolean _hasLineChanged() {
        return lineChanged;
    }

    /**
     * Traite la dernière ligne lue.
     * 
     * @return true si la ligne de sortie doit être écrite
     */
    protected abstract boolean _processLine() throws Exception;

    /**
     * Remplace une ou plusieurs occurences d'un texte spécifié dans une texte donné
     * 
     * @return Le texte avec les remplacements
     */
    protected final String _replaceText(final String text, final String textToReplace, final String replacingText) {
        String buffer;
        int idx;

        idx = text.indexOf(textToReplace);
        if (idx != -1) {
            // Replaces every occurrence from left to right, recursing on the rest after each
            // match, so inserted text is never searched again; for example "aXbXc" with "X"
            // replaced by "YY" gives "aYYbYYc". textToReplace must not be empty: indexOf("") is 0
            // and the remainder never shrinks, so the recursion does not end. Recursion depth
            // grows with the number of matches on the line.
            buffer = new StringBuffer(text.substring(0, idx)).append(replacingText).append(
                    _replaceText(text.substring(idx + textToReplace.length()), textToReplace, replacingText))
                    .toString();
            _setLineChanged(true);
        } else {
            buffer = text;
        }
        return buffer;
    }

    /**
     * Remplace une occurence d'un certain texte par un autre dans un texte après un autre. Utile lorsque il existe
     * plusieurs textes identiques à remplacer.
     * 
     * @return Le texte avec le remplacement
     */
    protected final String _replaceTextAfter(final String text, final String afterText, final String textToReplace,
            final String replacingText) {
        String buffer;
        int idx;

        idx = text.indexOf(afterText);
        if (idx != -1) {
            buffer = new StringBuffer(text.substring(0, idx)).append(
                    _replaceTextOnce(text.substring(idx), textToReplace, replacingText)).toString();
            // The flag is set as soon as afterText is found, even when textToReplace does not
            // appear after it. The searched tail starts at afterText itself, so a match may begin
            // inside afterText.
            _setLineChanged(true);
        } else {
            buffer = text;
        }
        return buffer;
    }

    /**
     * Remplace une occurence d'un certain texte par un autre dans un texte après un autre si le texte n'est pas suivi
     * par un ou plusieurs caractères définis. Utile lorsque il existe plusieurs textes identiques à remplacer.
     * 
     * @return Le texte avec le remplacement
     */
    protected final String _replaceTextAfterIfNotFollowed(final String text, final String afterText,
            final String textToReplace, final String notFollowedBy, final String replacingText) {
        String buffer;
        int idx;

        idx = text.indexOf(afterText);
        if (idx != -1) {
            buffer = new StringBuffer(text.substring(0, idx)).append(
                    _replaceTextIfNotFollowed(text.substring(idx), textToReplace, notFollowedBy, replacingText))
                    .toString();
            // As in _replaceTextAfter, the flag is set whenever afterText is found, even if the
            // inner call declined the replacement.
            _setLineChanged(true);
        } else {
            buffer = text;
        }
        return buffer;
    }

    /**
     * Remplace une occurence d'un certain texte par un autre dans un texte après un autre si le texte n'est pas précédé
     * par un ou plusieurs caractères définis. Utile lorsque il existe plusieurs textes identiques à remplacer.
     * 
     * @return Le texte avec le remplacement
     */
    protected final String _replaceTextAfterIfNotPreceeded(final String text, final String afterText,
            final String textToReplace, final String notPreceededBy, final String replacingText) {
        String buffer;
        int idx;

        idx = text.indexOf(afterText);
        if (idx != -1) {
            buffer = new StringBuffer(text.substring(0, idx)).append(
                    _replaceTextIfNotPreceeded(text.substring(idx), textToReplace, notPreceededBy, replacingText))
                    .toString();
            // As in _replaceTextAfter, the flag is set whenever afterText is found, even if the
            // inner call declined the replacement.
            _setLineChanged(true);
        } else {
            buffer = text;
        }
        return buffer;
    }

    /**
     * Remplace une occurence d'un certain texte par un autre dans un texte avant un autre. Utile lorsque il existe
     * plusieurs textes identiques à remplacer.
     * 
     * @return Le texte avec le remplacement
     */
    protected final String _replaceTextBefore(final String text, final String beforeText, final String lastValidText,
            final String replacingText) {
        String buffer;
        int beforeIdx;
        int idx;

        beforeIdx = text.indexOf(beforeText);
        if (beforeIdx != -1) {
            if (lastValidText == null) {
                int spaceIdx = text.substring(0, beforeIdx).lastIndexOf(' ');
                int tabIdx = text.substring(0, beforeIdx).lastIndexOf('\t');

                if (spaceIdx > tabIdx) {
                    idx = spaceIdx;
                } else {
                    idx = tabIdx;
                }
            } else {
                idx = text.substring(0, beforeIdx).lastIndexOf(lastValidText);
            }

            // No space, tab or lastValidText before beforeText gives idx 0, so everything in front
            // of beforeText is replaced.
            if (idx == -1) {
                idx = 0;
            }
            // The cut runs from idx up to, but not including, beforeText, and the character at idx
            // is replaced too, so the separating space, tab or lastValidText is lost unless
            // replacingText brings it back. For example "String name;" with beforeText ";" and no
            // lastValidText finds the space at 6 and gives "String" + replacingText + ";".
            buffer = new StringBuffer(text.substring(0, idx)).append(replacingText).append(text.substring(beforeIdx))
                    .toString();
            _setLineChanged(true);
        } else {
            buffer = text;
        }
        return buffer;
    }

    /**
     * Remplace la première occurence d'un texte spécifié dans une texte donné, si le texte à remplacer n'est pas
     * directement suivi par un des caractères définis.
     * 
     * @return Le texte avec le remplacement
     */
    protected final String _replaceTextIfNotFollowed(final String text, final String textToReplace,
            final String notFollowedBy, final String replacingText) {
        String buffer;
        int idx;

        idx = text.indexOf(textToReplace);
        if (idx != -1) {
            int nextIdx = idx + textToReplace.length();
            if ((notFollowedBy != null) && (nextIdx < text.length())) {
                char foundChar = text.charAt(nextIdx);
                // Only the first occurrence is checked; if it is followed by one of the characters
                // of notFollowedBy the text comes back unchanged, even when a later occurrence
                // would qualify. notFollowedBy is a set of single characters, and a match at the
                // very end of the text counts as not followed.
                if (notFollowedBy.indexOf(foundChar) != -1) {
                    return text;
                }
            }
            buffer = new StringBuffer(text.substring(0, idx)).append(replacingText).append(
                    text.substring(idx + textToReplace.length())).toString();
            _setLineChanged(true);
        } else {
            buffer = text;
        }
        return buffer;
    }

    /**
     * Remplace la première occurence d'un texte spécifié dans une texte donné, si le texte à remplacer n'est pas
     * précédé, dans le texte donné, par le texte défini.
     * 
     * @return Le texte avec le remplacement
     */
    protected final String _replaceTextIfNotPreceeded(final String text, final String textToReplace,
            final String notPreceededBy, final String replacingText) {
        String buffer;
        int idx;

        idx = text.indexOf(textToReplace);
        if (idx != -1) {
            if (notPreceededBy != null) {
                // The first occurrence of notPreceededBy anywhere before the match blocks the
                // replacement, not only text directly in front of it; for example "// x = a" with
                // notPreceededBy "//" keeps "a".
                int notIdx = text.indexOf(notPreceededBy);
                if ((notIdx != -1) && (notIdx < idx)) {
                    return text;
                }
            }
            buffer = new StringBuffer(text.substring(0, idx)).append(replacingText).append(
                    text.substring(idx + textToReplace.length())).toString();
            _setLineChanged(true);
        } else {
            buffer = text;
        }
        return buffer;
    }

    /**
     * Remplace une occurence d'un certain texte par un autre dans un texte. Utile lorsque il existe plusieurs textes
     * identiques à remplacer.
     * 
     * @return Le texte avec les remplacements
     */
    protected final String _replaceTextOnce(final String text, final String textToReplace, final String replacingText) {
        String buffer;
        int idx;

        idx = text.indexOf(textToReplace);
        if (idx != -1) {
            buffer = new StringBuffer(text.substring(0, idx)).append(replacingText).append(
                    text.substring(idx + textToReplace.length())).toString();
            _setLineChanged(true);
        } else {
            buffer = text;
        }
        return buffer;
    }

    /**
     * Déclare que la ligne a été changée
     * 
     */
    protected void _setLineChanged(final boolean newLineChanged) {
        // Nothing in this class resets the flag between lines, so once set it stays true until a
        // subclass calls this with false.
        lineChanged = newLineChanged;
    }

    /**
     * Met une nouvelle ligne de sortie
     * 
     */
    public final void _setOutputLine(final String outputLine) {
        this.outputLine = outputLine;
    }

    /**
     * Méthode appelée pour fermer le fichier textuel d'entrée.
     * 
     */
    final void closeInput() {
        if (input != null) {
            try {
                input.close();
            } catch (Exception e) {
                JadeCodingUtil.catchException(this, "_closeInput()", e);
            } finally {
                // Reset in finally so a second close does nothing and readInputLine then returns
                // false.
                input = null;
            }
        }
    }

    /**
     * Méthode appelée pour fermer le fichier textuel de sortie.
     * 
     */
    final void closeOutput() {
        if (output != null) {
            try {
                output.close();
            } catch (Exception e) {
                JadeCodingUtil.catchException(this, "_closeOutput()", e);
            } finally {
                output = null;
            }
        }
    }

    final void execute() throws Exception {
        if (input != null) {
            int numLigne = 0;
            // readInputLine also returns false on a read error, so an IO failure ends the loop the
            // same way as the end of input.
            while (readInputLine()) {
                numLigne++;
                try {
                    // Si une ligne de chargée et le processus de conversion de la ligne réussi
                    if (inputLine != null && _processLine()) {
                        // On écrit le résultat dans le fichier de sortie
                        writeOutputLine();
                    }
                } catch (Exception e) {
                    JadeLogger.error(this, e);
                    // numLigne counts from 1. The original exception is only logged here; it is
                    // not attached to the new one.
                    throw new Exception("Erreur à la ligne " + numLigne + " : " + inputLine);
                }
            }
        }
    }

    /**
     * Effectue une conversion de fichiers jar Cette méthode va scanner tous les fichiers inclus dans le fichier jar,
     * appelle la méthode execute() puis compresse le résultat dans le jar cible
     * 
     */
    final void executeForJar() throws Exception {
        JarInputStream jarIs = null;
        try {
            // JarInputStream reads the manifest itself when it is stored first and does not return
            // it from getNextEntry, so it does not reach the target jar through this loop.
            jarIs = new JarInputStream(new FileInputStream(getJarInputName()));
            if (_getJarOutputName() != null) {
                // With no output name the entries are still read and processed, but nothing is
                // written.
                if (jarIs.getManifest() != null) {
                    jarOutput = new JarOutputStream(new FileOutputStream(_getJarOutputName()), jarIs.getManifest());
                } else {
                    jarOutput = new JarOutputStream(new FileOutputStream(_getJarOutputName()));
                }
            } else {
                jarOutput = null;
            }

            ZipEntry nextEntry = null;
            byte[] buff = new byte[1024];
            byte[] newContent = null;
            int nbLus = 0;
            while ((nextEntry = jarIs.getNextEntry()) != null) {
                // Set for every entry so _processLine can tell which file its lines come from.
                currentInputName = nextEntry.getName();

                // Copie le contenu de l'entrée courante dans un flux de sortie
                ByteArrayOutputStream outputBuf = new ByteArrayOutputStream();
                // read returns -1 at the end of the current entry; 0 cannot occur with this
                // non-empty buffer.
                while ((nbLus = jarIs.read(buff)) > 0) {
                    outputBuf.write(buff, 0, nbLus);
                }

                // Contenu du fichier dans le jar
                outputBuf.flush();
                newContent = outputBuf.toByteArray();
                outputBuf.close();

                // An entry that does not decode in the platform default charset, such as a compiled
                // class, is binary and is copied unchanged.
                try {
                    Charset.defaultCharset().newDecoder().decode(ByteBuffer.wrap(newContent));
                } catch (CharacterCodingException e) {
                    if (jarOutput != null) {
                        jarOutput.putNextEntry(new ZipEntry(nextEntry.getName()));
                        jarOutput.write(newContent);
                        System.out.println(currentInputName);
                        jarOutput.closeEntry();
                    }
                    continue;
                }

                // Initialise le contexte pour le traitement du fichier
                ByteArrayInputStream bis = new ByteArrayInputStream(newContent);
                outputBuf = new ByteArrayOutputStream();
                // Every text entry goes through the text path, decoded and re-encoded with the
                // platform default charset and rewritten line by line, so line endings become the
                // platform separator and lines for which _processLine returns false are dropped.
                input = new BufferedReader(new InputStreamReader(bis));
                output = new BufferedWriter(new OutputStreamWriter(outputBuf));

                try {
                    execute();
                } catch (Exception e) {
                    // An error in one entry is printed and the loop goes on; that entry is still
                    // written with the lines produced before the failure.
                    System.err.println("Error in " + nextEntry.getName() + ": " + e.toString());
                }

                outputBuf.flush();

                // Closing the writers before toByteArray pushes the characters still held by
                // BufferedWriter and OutputStreamWriter into outputBuf; reading outputBuf earlier
                // would lose the tail of the entry.
                input.close();
                output.close();

                if (jarOutput != null) {
                    newContent = outputBuf.toByteArray();
                }
                outputBuf.close();
                bis.close();

                // On ajoute une nouvelle entrée dans le jar cible
                if (jarOutput != null) {
                    bis = new ByteArrayInputStream(newContent);
                    // Only the name is carried to the new entry; other attributes of the source
                    // entry are not copied.
                    jarOutput.putNextEntry(new ZipEntry(nextEntry.getName()));
                    while ((nbLus = bis.read(buff)) > 0) {
                        jarOutput.write(buff, 0, nbLus);
                    }
                    System.out.println(currentInputName);
                    jarOutput.closeEntry();
                    bis.close();
                }
            }
        } finally {
            if (jarIs != null) {
                try {
                    jarIs.close();
                } catch (IOException e) {
                    // This exception may occur, ignore it
                }
            }
            if (jarOutput != null) {
                // An exception from this close replaces any exception already thrown in the try
                // block.
                jarOutput.close();
            }
        }
    }

    /**
     * Effectue une conversion de fichiers zip Cette méthode va scanner tous les fichiers inclus dans le fichier zip,
     * appelle la méthode execute() puis compresse le résultat dans le zip cible
     * 
     */
    final void executeForZip() throws Exception {
        ZipInputStream zipIs = null;
        try {
            zipIs = new ZipInputStream(new FileInputStream(getZipInputName()));
            if (_getZipOutputName() != null) {
                zipOutput = new ZipOutputStream(new FileOutputStream(_getZipOutputName()));
            } else {
                zipOutput = null;
            }

            ZipEntry nextEntry = null;
            byte[] buff = new byte[1024];
            byte[] newContent = null;
            int nbLus = 0;

            while ((nextEntry = zipIs.getNextEntry()) != null) {
                currentInputName = nextEntry.getName();

                // Copie le contenu de l'entrée courante dans un flux de sortie
                ByteArrayOutputStream outputBuf = new ByteArrayOutputStream();
                while ((nbLus = zipIs.read(buff)) > 0) {
                    outputBuf.write(buff, 0, nbLus);
                }

                // Contenu du fichier dans le zip
                outputBuf.flush();
                newContent = outputBuf.toByteArray();
                outputBuf.close();

                // As in the jar loop, a binary entry is copied unchanged.
                try {
                    Charset.defaultCharset().newDecoder().decode(ByteBuffer.wrap(newContent));
                } catch (CharacterCodingException e) {
                    if (zipOutput != null) {
                        zipOutput.putNextEntry(new ZipEntry(nextEntry.getName()));
                        zipOutput.write(newContent);
                        System.out.println(currentInputName);
                        zipOutput.closeEntry();
                    }
                    continue;
                }

                // Initialise le contexte pour le traitement du fichier
                ByteArrayInputStream bis = new ByteArrayInputStream(newContent);
                outputBuf = new ByteArrayOutputStream();
                input = new BufferedReader(new InputStreamReader(bis));
                output = new BufferedWriter(new OutputStreamWriter(outputBuf));

                try {
                    execute();
                } catch (Exception e) {
                    System.err.println("Error in " + nextEntry.getName() + ": " + e.toString());
                }

                outputBuf.flush();

                input.close();
                // As in the jar loop, the writers must be closed before toByteArray so their
                // buffered characters reach outputBuf.
                output.close();

                if (zipOutput != null) {
                    newContent = outputBuf.toByteArray();
                }
                outputBuf.close();
                bis.close();

                // On ajoute une nouvelle entrée dans le zip cible
                if (zipOutput != null) {
                    bis = new ByteArrayInputStream(newContent);
                    zipOutput.putNextEntry(new ZipEntry(nextEntry.getName()));
                    while ((nbLus = bis.read(buff)) > 0) {
                        zipOutput.write(buff, 0, nbLus);
                    }
                    System.out.println(currentInputName);
                    zipOutput.closeEntry();
                    bis.close();
                }
            }
        } finally {
            if (zipIs != null) {
                try {
                    zipIs.close();
                } catch (IOException e) {
                    // This exception may occur, ignore it
                }
            }
            if (zipOutput != null) {
                zipOutput.close();
                zipOutput = null;
            }
        }
    }

    /**
     * Cette méthode est appelée lors de la suppression de l'objet par le garbage collector.
     * 
     */
    @Override
    protected final void finalize() throws Throwable {
        // Closes streams still open when the object is collected, for example after a run that
        // never reached its own close calls.
        closeInput();
        closeOutput();
        super.finalize();
    }

    /**
     * Renvoie le nom du fichier textuel d'entrée.
     * 
     */
    public final String getInputName() {
        return inputName;
    }

    /**
     * Renvoie le nom du fichier jar en entrée. Si null, alors on n'appelle pas la méthode executeForJar()
     * 
     * @return La valeur courante
     */
    public final String getJarInputName() {
        return jarInputName;
    }

    /**
     * Renvoie le nom du fichier jar de sortie.
     * 
     * @return La valeur courante
     */
    public final String getJarOutputName() {
        return jarOutputName;
    }

    /**
     * Renvoie le nom du fichier textuel de sortie.
     * 
     * @return La valeur courante
     */
    public final String getOutputName() {
        return outputName;
    }

    /**
     * Renvoie le nom du fichier zip en entrée. Si null, alors on n'appelle pas la méthode executeForZip()
     * 
     * @return La valeur courante
     */
    public final String getZipInputName() {
        return zipInputName;
    }

    /**
     * Renvoie le nom du fichier zip de sortie.
     * 
     * @return La valeur courante
     */
    public final String getZipOutputName() {
        return zipOutputName;
    }

    /**
     * Renvoie l'indicateur de remplacement du fichier.
     * 
     * @return La valeur courante
     */
    public final boolean isReplaceFile() {
        return replaceFile;
    }

    /**
     * Méthode appelée pour ouvrir le fichier textuel d'entrée.
     * 
     */
    final void openInput() throws Exception {
        if (getInputName() == null) {
            throw new Exception("Aucun nom de fichier n'a été indiqué pour le fichier en entrée");
        }
        // Closes any reader left from a previous call before opening a new one.
        closeInput();
        input = new BufferedReader(new FileReader(getInputName()));
    }

    /**
     * Méthode appellée pour ouvrir le fichier textuel de sortie.
     * 
     */
    final void openOutput() throws Exception {
        closeOutput();
        // In text mode either an output name or replace mode is required, otherwise this throws
        // before any output file is created.
        if (_getOutputName() == null) {
            throw new Exception("Aucun nom de fichier n'a été indiqué pour le fichier de sortie");
        }
        output = new BufferedWriter(new FileWriter(_getOutputName()));
    }

    /**
     * Lit une nouvelle ligne du fichier d'entrée
     * 
     */
    final boolean readInputLine() {
        if (input != null) {
            try {
                inputLine = input.readLine();
                return (inputLine != null);
            } catch (Exception e) {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Remplace le fichier d'entrée par le fichier de sortie, qui prend le nom du fichier d'entrée.
     * 
     */
    final void replaceFile() {
        try {
            if ((getInputName() != null) && (_getOutputName() != null)) {
                File inputFile = new File(getInputName());
                // The output is renamed only after the input is deleted. If the rename then fails,
                // only the output file remains, under its own name; all errors here are ignored.
                if (inputFile.delete()) {
                    File outputFile = new File(_getOutputName());
                    outputFile.renameTo(inputFile);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Effectue la conversion du fichier jar, zip ou textuel indiqué.
     * 
     */
    @Override
    public final void run() {
        // Exactly one mode runs, jar first, then zip, then plain text; exceptions are logged and
        // never leave run().
        if (getJarInputName() != null) {
            try {
                executeForJar();
            } catch (Exception e) {
                JadeLogger.error(this, e);
            }
        } else if (getZipInputName() != null) {
            try {
                executeForZip();
            } catch (Exception e) {
                JadeLogger.error(this, e);
            }
        } else {
            boolean done = false;
            try {
                openInput();
                openOutput();
                // Contient le nom du fichier courant a traiter
                currentInputName = getInputName();
                execute();
                done = true;
            } catch (Exception e) {
                JadeLogger.error(this, e);
            } finally {
                closeInput();
                closeOutput();
                // The input is replaced only when execute completed, so a failed conversion leaves
                // the input untouched. Only text mode swaps files; in jar and zip mode the ".tmp"
                // output stays beside the input.
                if (isReplaceFile() && done) {
                    replaceFile();
                }
            }
        }
    }

    /**
     * Indique le nom du fichier textuel d'entrée.
     * 
     */
    public final void setInputName(final String inputName) {
        this.inputName = inputName;
    }

    /**
     * Indique le nom du fichier jar en entrée. Si null, alors on n'appelle pas la méthode executeForJar()
     * 
     */
    public final void setJarInputName(final String jarInputName) {
        this.jarInputName = jarInputName;
    }

    /**
     * Indique le nom du fichier jar de sortie.
     * 
     */
    public final void setJarOutputName(final String jarOutputName) {
        this.jarOutputName = jarOutputName;
    }

    /**
     * Indique le nom du fichier textuel de sortie.
     * 
     */
    public final void setOutputName(final String outputName) {
        this.outputName = outputName;
    }

    /**
     * Indique que le fichier d'entrée sera remplacé par le fichier de sortie.
     * 
     */
    public final void setReplaceFile(final boolean replaceFile) {
        this.replaceFile = replaceFile;
    }

    /**
     * Indique le nom du fichier zip en entrée. Si null, alors on n'appelle pas la méthode executeForZip()
     * 
     */
    public final void setZipInputName(final String zipInputName) {
        this.zipInputName = zipInputName;
    }

    /**
     * Indique le nom du fichier zip de sortie.
     * 
     */
    public final void setZipOutputName(final String zipOutputName) {
        this.zipOutputName = zipOutputName;
    }

    /**
     * Writes the line set by _setOutputLine followed by the platform line separator, then clears
     * it so the next line does not reuse it. With no line set, an empty line is written. Returns
     * false only when no output is open.
     */
    final boolean writeOutputLine() throws Exception {
        if (output != null) {
            if (outputLine != null) {
                output.write(outputLine);
            }
            output.newLine();
            outputLine = null;
            return true;
        } else {
            return false;
        }
    }
}
