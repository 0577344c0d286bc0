/*
 * Reads each file given by the parent folder scan as text and hands every line, in order, to the
 * subclass's _processLine. An exception from a line goes back to the parent's run loop, which then
 * calls _onError and skips _afterProcessingFile.
 */
package brisaren.jade.templates;

import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.fs.JadeFsFacade;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;

/**
 * Parser de fichiers textes.
 * 
 */
public abstract class JadeTemplateTextFilesParser extends JadeTemplateFolderParser {
    /**
     * Processe un fichier.
     * 
     * @param uri
     */
    @Override
    protected final void processFile(String uri) throws Exception {
        if (JadeStringUtil.isBlank(uri)) {
            return;
        }

        // The returned name is opened as a local file; a null result skips the file with no error.
        String localFilename = JadeFsFacade.readFile(uri);
        if (localFilename != null) {
            // No charset is given, so the platform default encoding decodes the file.
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(localFilename)));
            try {
                String line = null;
                while ((line = reader.readLine()) != null) {
                    this._processLine(line);
                }
            } finally {
                // Closing in finally releases the file even when _processLine throws.
                reader.close();
            }
        }
    }

    /**
     * Traitement d'une ligne (spécifique au méthode concrète)
     * 
     * @param line
     * @throws Exception
     */
    protected abstract void _processLine(String line) throws Exception;
}
