package brisaren.jade.templates;

import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.common.JadeAbstractVerbose;
import brisaren.jade.fs.JadeFsFacade;
import brisaren.jade.log.JadeLogger;
import brisaren.jade.url.JadeUrlUtil;

import java.util.Iterator;
import java.util.List;

/**
 * Exécution d'un job de manière répétitive (scanning) d'un répertoire. <br>
 * Paramètres: - folderUri=uri pour le répertoire à parser.
 * 
 */
public abstract class JadeTemplateFolderParser extends JadeAbstractVerbose implements Runnable {
    /**
     * Only applies to files whose processFile and _afterProcessingFile both succeeded.
     */
    private boolean deleteFiles = false;

    /**
     * Applies to entries whose hooks, or whose folder check, threw.
     */
    private boolean deleteOnError = false;

    private String folderUri = null;

    /**
     * Ctor, simple.
     */
    public JadeTemplateFolderParser() {
        super();
    }

    /**
     * Action après le traitement d'un fichier.
     * 
     * @param uri
     *            uri du fichier.
     * @throws Exception
     */
    protected void _afterProcessingFile(String uri) throws Exception {
    }

    /**
     * Action après le traitement d'un folder.
     * 
     * @param files
     *            tous les fichiers du folder.
     * @throws Exception
     */
    protected void _afterProcessingFolder(List files) throws Exception {
    }

    /**
     * Action avant le traitement d'un fichier.
     * 
     * @param uri
     *            uri du fichier.
     */
    protected boolean _beforeProcessingFile(String uri) throws Exception {
        // Returning false skips the file without error, and it is then never deleted.
        return true;
    }

    /**
     * Action avant le traitement d'un folder.
     * 
     * @param files
     *            tous les fichiers du folder.
     * @throws Exception
     */
    protected void _beforeProcessingFolder(List files) throws Exception {
    }

    /**
     * Action lors d'erreur de toute sorte (la sortie d'un job quelconque peut être définie déjà à ce niveau).
     * 
     * @param uri
     *            uri du job qui a produit l'erreur.
     * @param error
     *            l'erreur qui est survenue.
     * @throws Exception
     */
    protected void _onError(String uri, Exception error) throws Exception {
        // The default only logs. An exception thrown from here leaves the file loop, so the
        // remaining entries and _afterProcessingFolder are skipped.
        JadeLogger.error(this, "Error (" + error + ") during processing of: " + JadeUrlUtil.hidePassword(uri));
    }

    /**
     * Traitement d'un fichier spécifique (classe concrète).
     * 
     * @param uri
     *            uri du fichier.
     * @throws Exception
     *             en cas de problème.
     */
    protected abstract void processFile(String uri) throws Exception;

    /**
     * URI pour le folder.
     * 
     * @return
     */
    public final String getFolderUri() {
        return folderUri;
    }

    /**
     * Est-ce que les fichiers doivent être supprimés après traitement.
     * 
     * @return
     */
    public final boolean isDeleteFiles() {
        return deleteFiles;
    }

    /**
     * Est-ce que les fichiers doivent être supprimés suite à une erreur.
     * 
     * @return
     */
    public final boolean isDeleteOnError() {
        return deleteOnError;
    }

    /**
     * Parcours du folder et traitement de chaque fichier trouvé. <br>
     * Aucune contrainte sur le folder.
     */
    @Override
    public final void run() {
        // Order per run: _beforeProcessingFolder, then for each non-folder entry
        // _beforeProcessingFile, processFile and _afterProcessingFile, then
        // _afterProcessingFolder.
        if (isVerbose()) {
            JadeLogger.info(this, "starting execution...");
        }

        if (JadeStringUtil.isBlank(getFolderUri())) {
            if (isVerbose()) {
                JadeLogger.info(this, "no folder to parse");
            }
        } else {
            try {
                if (isVerbose()) {
                    // URIs pass through hidePassword because they may carry credentials.
                    JadeLogger.info(this, "parsing folder: " + JadeUrlUtil.hidePassword(getFolderUri()));
                }

                List files = JadeFsFacade.getFolderChildren(getFolderUri());

                // This is called even when the listing is null. If it throws, the whole folder and
                // _afterProcessingFolder are skipped.
                this._beforeProcessingFolder(files);

                if (files != null) {
                    if (isVerbose()) {
                        JadeLogger.info(this, files.size() + " files found in: "
                                + JadeUrlUtil.hidePassword(getFolderUri()));
                    }

                    Iterator iter = files.iterator();

                    while (iter.hasNext()) {
                        String fileUri = (String) iter.next();

                        try {
                            // Subfolders are skipped, never entered.
                            if (!JadeFsFacade.isFolder(fileUri)) {
                                if (isVerbose()) {
                                    JadeLogger.info(this, "processing file: " + JadeUrlUtil.hidePassword(fileUri));
                                }

                                // init
                                if (this._beforeProcessingFile(fileUri)) {
                                    // processing file
                                    this.processFile(fileUri);

                                    // done
                                    this._afterProcessingFile(fileUri);

                                    if (isVerbose()) {
                                        JadeLogger.info(this, "file processed: " + JadeUrlUtil.hidePassword(fileUri));
                                    }

                                    // delete
                                    if (isDeleteFiles()) {
                                        // A false result is only logged. An exception from delete
                                        // goes to the catch below, calling _onError for a file
                                        // already processed.
                                        if (JadeFsFacade.delete(fileUri)) {
                                            if (isVerbose()) {
                                                JadeLogger.info(this, "file deleted: "
                                                        + JadeUrlUtil.hidePassword(fileUri));
                                            }
                                        } else {
                                            if (isVerbose()) {
                                                JadeLogger.info(this, "file not deleted: "
                                                        + JadeUrlUtil.hidePassword(fileUri));
                                            }
                                        }
                                    }
                                } else {
                                    if (isVerbose()) {
                                        JadeLogger
                                                .info(this, "not processing file: " + JadeUrlUtil.hidePassword(fileUri));
                                    }
                                }
                            } else {
                                if (isVerbose()) {
                                    JadeLogger.info(this, "not processing folder: " + JadeUrlUtil.hidePassword(fileUri));
                                }
                            }
                        } catch (Exception e) {
                            // One failing file does not stop the others. An exception from
                            // _onError or delete here ends the loop.
                            this._onError(fileUri, e);

                            if (isDeleteOnError()) {
                                if (JadeFsFacade.delete(fileUri)) {
                                    if (isVerbose()) {
                                        JadeLogger.info(this, "file deleted: " + JadeUrlUtil.hidePassword(fileUri));
                                    }
                                } else {
                                    if (isVerbose()) {
                                        JadeLogger.info(this, "file not deleted: " + JadeUrlUtil.hidePassword(fileUri));
                                    }
                                }
                            }
                        }
                    }
                }

                // Receives null if the folder listing returned null.
                this._afterProcessingFolder(files);
            } catch (Exception e) {
                // Failures outside the per-file handling are logged, not rethrown.
                JadeLogger.error(this, e);
            }
        }

        if (isVerbose()) {
            JadeLogger.info(this, "finished execution");
        }
    }

    /**
     * Est-ce que les fichiers parsés doivent être supprimés.
     * 
     * @param deleteFiles
     */
    public final void setDeleteFiles(boolean deleteFiles) {
        this.deleteFiles = deleteFiles;
    }

    /**
     * Est-ce que les fichiers parsés doivent être supprimés suite à une erreur.
     * 
     * @param deleteOnError
     */
    public final void setDeleteOnError(boolean deleteOnError) {
        this.deleteOnError = deleteOnError;
    }

    /**
     * URI pour le folder.
     * 
     * @param folderUri
     */
    public final void setFolderUri(String folderUri) {
        this.folderUri = folderUri;
    }
}
