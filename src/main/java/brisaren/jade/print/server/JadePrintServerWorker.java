package brisaren.jade.print.server;

import ch.brisaren.topaz.core.TopazSystem;

import brisaren.jade.client.util.JadeFilenameUtil;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.common.Jade;
import brisaren.jade.log.JadeLogger;
import brisaren.jade.pdf.JadePdfUtil;
import brisaren.jade.print.message.JadePrintTaskDefinition;
import brisaren.jade.print.message.JadePrintTaskInfo;
import brisaren.jade.publish.client.JadePublishDocument;
import brisaren.jade.publish.client.JadePublishServerFacade;
import brisaren.jade.publish.common.JadePublishUtil;
import brisaren.jade.publish.document.JadePublishDocumentInfo;
import brisaren.jade.publish.message.JadePublishDocumentMessage;
import brisaren.jade.smtp.JadeSmtpClient;

import java.io.File;
import java.util.List;

/**
 * <H1>Description</H1>
 * 
 * Exécute une tache d'impression: génère un pdf pour chaque document du container de la tache, fusionne les pdfs
 * si une destination de fusion est définie, publie les documents puis nettoie les fichiers générés.
 */
class JadePrintServerWorker implements Runnable {

    /**
     * Poll interval, in milliseconds, while waiting for Jade to be started before handling the
     * task.
     */
    private static final int START_TIMEOUT_MS = 1000;

    /**
     * sleeps for a moment.
     * 
     * @param ms
     */
    private static void quietSleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // quiet!
        }
    }

    /** la tache à imprimer */
    private JadePrintTaskInfo daTask = null;

    /**
     * exception qui a interrompu la tache, <tt>null</tt> si aucune.
     */
    private volatile Throwable exceptionRaised = null;

    /**
     * The task may be null; run() reports that as an error instead of the constructor rejecting
     * it.
     */
    JadePrintServerWorker(JadePrintTaskInfo aPrintTask) {
        super();
        daTask = aPrintTask;
    }

    /**
     * @param allPrintedFilesNames
     * @param allPublishInfo
     */
    private void cleanUnpublishableDocs(String[] allPrintedFilesNames, JadePublishDocumentInfo[] allPublishInfo) {
        // for each pdf
        assert allPrintedFilesNames.length == allPublishInfo.length;
        // Both arrays are parallel by index. A null publish info means the pdf is used only in the
        // merged document, so it is deleted here. The call must come after the merge, which reads
        // these files.
        for (int i = 0; i < allPrintedFilesNames.length; i++) {
            // shouldn't publish: delete
            if (allPublishInfo[i] == null) {
                silentlyDeleteFile(allPrintedFilesNames[i]);
            }
        }
    }

    /**
     * @param allPrintedFilesNames
     */
    private void clearAllSinglePdfs(String[] allPrintedFilesNames) {
        // Slots for documents not yet printed are null; silentlyDeleteFile skips them.
        for (int i = 0; i < allPrintedFilesNames.length; i++) {
            silentlyDeleteFile(allPrintedFilesNames[i]);
        }
    }

    /**
     * Gets the exception raised by this worker.
     * 
     * @return <tt>null</tt> if nothing was raised.
     */
    Throwable getExceptionRaised() {
        // Read by the scheduler thread after this worker's thread has ended.
        return exceptionRaised;
    }

    /**
     * @param allPrintedFilesNames
     * @param allPublishInfo
     */
    private void publishFiles(String[] allPrintedFilesNames, JadePublishDocumentInfo[] allPublishInfo) {
        // tous les docs
        assert allPrintedFilesNames.length == allPublishInfo.length;
        // chaque pdf
        for (int i = 0; i < allPrintedFilesNames.length; i++) {
            // publie ?
            JadePublishDocumentInfo currentPublishInfo = allPublishInfo[i];
            // No destination of its own: the pdf only went into the merged document.
            if (currentPublishInfo == null) {
                continue;
            }
            // a publier
            try {
                JadePublishDocument publishDoc = new JadePublishDocument(allPrintedFilesNames[i], currentPublishInfo);
                JadePublishServerFacade.publishDocument(new JadePublishDocumentMessage(publishDoc));
            } catch (Exception e) {
                // A failed publication is only logged; it does not stop the other files and does
                // not set exceptionRaised.
                JadeLogger.error(this, "error publishing document " + allPrintedFilesNames[i] + ". Reason: "
                        + e.toString() + ".");
                if (JadeLogger.isDebugEnabled()) {
                    JadeLogger.debug(this, e);
                }
            }
        }
    }

    /**
     * Every abort sets exceptionRaised and then interrupts its own thread before returning. The
     * scheduler reads only exceptionRaised. An empty document list returns with no error recorded.
     */
    public void run() {
        try {
            // wait until Jade is started
            while (!Jade.isStarted()) {
                Thread.sleep(START_TIMEOUT_MS);
            }
        } catch (InterruptedException e) {
            // can't fire up ? then die...
            return;
        }
        // The directory is prepended to file names without adding a separator.
        String workDir = Jade.getInstance().getPersistenceDir();
        if (JadeStringUtil.isBlank(workDir)) {
            // pas de workdirectory: impossible à traiter
            exceptionRaised = new IllegalStateException("Cannot use persistence dir to print docs, Jade persistence dir is ["
                    + workDir + "].");
            Thread.currentThread().interrupt();
            return;
        }
        if (daTask == null) {
            // pas de tache: impossible à traiter
            exceptionRaised = new IllegalStateException("Cannot perform print task, task is [" + daTask + "].");
            Thread.currentThread().interrupt();
            return;
        }
        // de la tache extrayons sa définition
        JadePrintTaskDefinition printDef = daTask.getPrintTaskDefinition();
        if (printDef == null) {
            // pas de définition: impossible à traiter
            exceptionRaised = new IllegalStateException("Cannot perform print task, task contains no printDefinition");
            Thread.currentThread().interrupt();
            return;
        }
        // Extrayons maintenant notre container de documents
        JadePrintDocumentContainer container = null;
        // le nom du doc unique
        int fileNameIndex = 0;
        // The "DOC_ALL" property must hold a JadePrintDocumentContainer.
        container = (JadePrintDocumentContainer) printDef.getRunnableProperty("DOC_ALL");
        if (container == null) {
            // pas de container: impossible à traiter
            exceptionRaised = new IllegalStateException("Cannot perform print task, print definition contains no document list to print.");
            Thread.currentThread().interrupt();
            return;
        }
        List<JadePrintDocumentContainer.Entry> allDocs = container.getEntries();
        assert allDocs != null : "container is null, shouldn't!";
        // An empty list only logs a warning; exceptionRaised stays null, so the scheduler reports
        // nothing.
        if (allDocs.size() < 1) {
            JadeLogger.warn(this, "document list is empty. Won't create any pdf, won't publish anything.");
            // RAS
            return;
        }
        // récupère le système Topaz
        TopazSystem ts = null;
        try {
            // Failing here aborts before any pdf exists, so there is nothing to clean up.
            ts = TopazSystem.getInstance();
        } catch (Exception e2) {
            exceptionRaised = e2;
            JadeLogger.error(this, e2);
            Thread.currentThread().interrupt();
            return;
        }
        assert ts != null;
        // docs publier
        String[] allPrintedFilesNames = new String[allDocs.size()];
        // Both arrays are indexed by fileNameIndex, one slot per document.
        JadePublishDocumentInfo[] allPublishInfo = new JadePublishDocumentInfo[allDocs.size()];
        // container de doc téléchargeable unique
        JadePublishDocumentInfo finalPdfPublish = container.getMergedDocDestination();
        // Nom du pdf generé
        String filenamePrefix = "";
        // nom à utiliser
        if (finalPdfPublish != null && finalPdfPublish.getDocumentType() != null) {
            filenamePrefix = finalPdfPublish.getDocumentType();
        }
        // Falls back to "doc" when there is no merged destination or its document type is empty.
        // Example: prefix "doc", third document gives workDir + "doc-doc2.pdf" before the UID
        // suffix is added.
        if (filenamePrefix == null || filenamePrefix.length() < 1) {
            filenamePrefix = "doc";
        }
        JadeLogger.info(this, String.format("PrintServer will print %d documents", allDocs.size()));
        // pour chaque document il va falloir produire un pdf unique
        for (JadePrintDocumentContainer.Entry currentDoc : allDocs) {
            // nom du pdf
            String pdfDocLoc = JadeFilenameUtil.addOrReplaceFilenameSuffixUID(workDir + filenamePrefix + "-doc"
                    + fileNameIndex + ".pdf");
            // Topaz is given the URI form, while the page count reads the plain path.
            String pdfDocURI = JadeFilenameUtil.asURI(pdfDocLoc);
            JadePublishDocumentInfo childPubInfo = currentDoc.getDest();
            int pageCount = 0;
            // Tentons de créer le pdf
            try {
                // crée le document
                ts.createDocument(currentDoc.getDoc(), pdfDocURI);
                // compte les pages
                pageCount = JadePdfUtil.getNumberOfPages(pdfDocLoc);
            } catch (Exception e) {
                // abandonne la tache
                exceptionRaised = e;
                // efface les éventuels générés;
                clearAllSinglePdfs(allPrintedFilesNames);
                // The mail recipient is, in order: this document's owner, then the merged
                // destination's owner, then the admin address. If none is found, the failure is
                // only logged.
                JadePublishDocumentInfo errorPublish = childPubInfo;
                String errorDestinataire = null;
                // y a t il un peu de chance d'avoir un destinaire?
                if (errorPublish == null || JadeStringUtil.isBlank(errorPublish.getOwnerEmail())) {
                    errorPublish = container.getMergedDocDestination();
                }
                if (errorPublish == null || JadeStringUtil.isBlank(errorPublish.getOwnerEmail())) {
                    // à défaut, l'administrateur
                    errorDestinataire = JadeSmtpClient.getInstance().getAdminEmailAddress();
                } else {
                    errorDestinataire = errorPublish.getOwnerEmail();
                }
                // est-ce qu'on peut envoyer un message d'avertissement ?
                if (JadeStringUtil.isBlank(errorDestinataire)) {
                    JadeLogger.error(this, String.format("Document n\u00b0[%d] creation failed: OpenOffice couldn't be restarted. Cannot send mail to user, I didn't find any email. %s",
                            fileNameIndex, e.toString()));
                } else {
                    // sending email
                    try {
                        JadeSmtpClient.getInstance().sendMail(errorDestinataire, "Document creation failed",
                                String.format("Document n\u00b0[%d] creation failed. %s", fileNameIndex, e.toString()), null);
                    } catch (Exception e1) {
                        // really too bad
                        JadeLogger.error(this, String.format("Document n\u00b0[%d] creation failed. Can't send email to %s.",
                                fileNameIndex, errorDestinataire));
                        e1.printStackTrace();
                    }
                }
                // The first failed document aborts the whole task; the pdfs already produced were
                // deleted just above.
                Thread.currentThread().interrupt();
                return;
            }
            // et au bout du compte, nous ajoutons le document à publier
            allPublishInfo[fileNameIndex] = childPubInfo;
            if (finalPdfPublish != null) {
                // crée une informations publication par defaut et sans owner, si
                // nécessaire
                if (childPubInfo == null) {
                    // A default info without an owner only carries the page count and path into
                    // the merged document. It is set after the array slot, so that slot stays null
                    // and the pdf is not published on its own.
                    childPubInfo = new JadePublishDocumentInfo();
                }
                childPubInfo.setNumberOfPages(pageCount);
                childPubInfo.setCurrentPathName(pdfDocLoc);
                JadePublishDocumentInfo publishInfoCopy = childPubInfo.createCopy();
                // le document est enfin prêt à etre ajouté.
                finalPdfPublish.addChild(publishInfoCopy);
            }
            // le no du pdf doit etre incrémenté
            allPrintedFilesNames[fileNameIndex++] = pdfDocLoc;
        }
        // Here fileNameIndex equals the number of documents.
        JadeLogger.info(this, "printed " + fileNameIndex + " single pdf docs.");
        // libère la mémoire avant l'assemblage
        tryToFreeMemory(allDocs);
        if (finalPdfPublish != null) {
            // Example: workDir + "doc.pdf", with a UID suffix added by
            // addOrReplaceFilenameSuffixUID.
            String finalPDFName = JadeFilenameUtil.addOrReplaceFilenameSuffixUID(workDir + filenamePrefix + ".pdf");
            // nom du document final
            finalPdfPublish.setCurrentPathName(finalPDFName);
            List<JadePublishDocument> mergedDocuments = null;
            try {
                // May return several documents, split according to pdfMergeMaxSize.
                mergedDocuments = JadePublishUtil.mergeDocuments(finalPdfPublish, JadePrintServerConfig.pdfMergeMaxSize);
            } catch (Exception e) {
                // On merge failure only the merge-only pdfs are deleted. Pdfs with their own
                // destination stay on disk and are not published.
                cleanUnpublishableDocs(allPrintedFilesNames, allPublishInfo);
                // et on leve le signalement d'erreur
                exceptionRaised = e;
                Thread.currentThread().interrupt();
                return;
            }
            // supprime les pdfs qui ne sont pas à publier
            cleanUnpublishableDocs(allPrintedFilesNames, allPublishInfo);
            // publie les documents fusionnés
            try {
                // Each merged file is deleted right after it is published. The first failure stops
                // the rest and skips publishing the single pdfs.
                for (JadePublishDocument document : mergedDocuments) {
                    JadePublishServerFacade.publishDocument(new JadePublishDocumentMessage(document));
                    File published = new File(document.getDocumentLocation());
                    // destruction du fichier publié
                    published.delete();
                }
            } catch (Exception e) {
                exceptionRaised = e;
                Thread.currentThread().interrupt();
                return;
            }
            JadeLogger.info(this, "printed doc " + finalPDFName);
        } // condition de merge
        // Single pdfs are published only after the merge, which needs them on disk.
        publishFiles(allPrintedFilesNames, allPublishInfo);
        for (String aFileName : allPrintedFilesNames) {
            // Files are removed once published. Deleting an already deleted file has no effect.
            try {
                // détruit le document publié
                new File(aFileName).delete();
            } catch (Exception e) {
                // pas bloquant
                JadeLogger.debug(this, e);
            }
        }
    }

    /**
     * @param aFileName
     */
    private void silentlyDeleteFile(String aFileName) {
        // Null names are skipped; they stand for documents never printed.
        if (aFileName == null) {
            return;
        }
        File f = new File(aFileName);
        f.delete();
    }

    /**
     * Best effort reclaiming memory.
     * (<B>note</B> Do not call this method unless you know what you are doing).
     */
    private void tryToFreeMemory(List<JadePrintDocumentContainer.Entry> allDocs) {
        // manualy tryin' to improve garbage collector
        long mem1 = Runtime.getRuntime().freeMemory();
        // release the memory
        allDocs.clear();
        // Nulling the parameter only affects this local variable; clear() is what empties the
        // caller's list.
        allDocs = null;
        // attend la finalization
        System.runFinalization();
        // demarrage gc
        System.gc();
        // laisse un peu de temps au gc
        quietSleep(20);
        // The difference is only indicative and may be negative, since other threads allocate
        // meanwhile.
        long mem2 = Runtime.getRuntime().freeMemory();
        // log avec debug level...
        JadeLogger.debug(this, String.format("freed %,d bytes of jvm memory before merging pdfs", mem2 - mem1));
    }

}
