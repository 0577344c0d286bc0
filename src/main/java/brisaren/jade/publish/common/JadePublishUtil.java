/*
 * Combines PDF files into merged documents in two ways. mergeDocumentList groups a list into
 * batches of a fixed count and merges each batch into a uniquely named file in the persistence
 * directory, with a copy of the given info holding copies of the sources' infos as children.
 * mergeDocuments splits the children of one info into parts limited by total file size, each
 * written under a UID-suffixed variant of the info's path. Both return new JadePublishDocument
 * objects that carry the merged infos.
 */
package brisaren.jade.publish.common;

import brisaren.jade.client.util.JadeConversionUtil;
import brisaren.jade.client.util.JadeFilenameUtil;
import brisaren.jade.common.Jade;
import brisaren.jade.common.JadeCodingUtil;
import brisaren.jade.fs.JadeFsFacade;
import brisaren.jade.pdf.JadePdfUtil;
import brisaren.jade.publish.client.JadePublishDocument;
import brisaren.jade.publish.document.JadePublishDocumentInfo;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public final class JadePublishUtil {
    /**
     * Null or empty input returns null. numberByPart 0 puts all documents into one file. With
     * keepChilds the originals come first, then the merged ones. Example: 5 documents,
     * numberByPart 2, keepChilds true gives the 5 originals followed by 3 merged files of 2, 2 and
     * 1 sources.
     */
    public static List<JadePublishDocument> mergeDocumentList(List<JadePublishDocument> documentList, String mergedRootName,
                                                              JadePublishDocumentInfo mergedDocumentInfo, boolean keepChilds, int numberByPart)
            throws Exception {
        if ((documentList == null) || (documentList.size() == 0)) {
            return null;
        }
        List<String> filenames = new LinkedList<String>();
        List<JadePublishDocument> newDocumentList = new LinkedList<JadePublishDocument>();
        List<JadePublishDocument> mergedDocuments = new LinkedList<JadePublishDocument>();
        JadePublishDocumentInfo partDocumentInfo = null;
        int number = 0;
        String mergedFilename = null;
        for (Iterator<JadePublishDocument> iter = documentList.iterator(); iter.hasNext(); ) {
            if (number == 0) {
                // Each batch starts with a fresh copy of the merged info, so children of one batch
                // never land in another.
                partDocumentInfo = mergedDocumentInfo.createCopy();
            }
            JadePublishDocument doc = iter.next();
            filenames.add(doc.getDocumentLocation());
            partDocumentInfo.addChild(doc.getPublishJobDefinition().getDocumentInfo().createCopy());
            if (keepChilds) {
                newDocumentList.add(doc);
            }
            number++;
            if ((numberByPart != 0) && (number == numberByPart)) {
                // retry with a new unique filename until one is free
                do {
                    mergedFilename = Jade.getInstance().getPersistenceDir()
                            + JadeFilenameUtil.addOrReplaceFilenameSuffixUID(mergedRootName);
                    if (!JadeFsFacade.exists(mergedFilename)) {
                        JadePdfUtil.merge(mergedFilename, JadeConversionUtil.toStringArray(filenames), null);
                        break;
                    }
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException ie) {
                        JadeCodingUtil.catchException(JadePublishUtil.class, "mergeDocumentList()", ie);
                    }
                } while (true);

                mergedDocuments.add(new JadePublishDocument(mergedFilename, partDocumentInfo));
                filenames.clear();
                number = 0;
            }
        }
        // Handles the documents left after the last full batch, or all of them when numberByPart
        // is 0.
        if (number > 0) {
            do {
                mergedFilename = Jade.getInstance().getPersistenceDir()
                        + JadeFilenameUtil.addOrReplaceFilenameSuffixUID(mergedRootName);
                if (!JadeFsFacade.exists(mergedFilename)) {
                    break;
                }
            } while (true);

            JadePdfUtil.merge(mergedFilename, JadeConversionUtil.toStringArray(filenames), null);
            mergedDocuments.add(new JadePublishDocument(mergedFilename, partDocumentInfo));
        }
        if (mergedDocuments.size() > 0) {
            for (Iterator<JadePublishDocument> iter = mergedDocuments.iterator(); iter.hasNext(); ) {
                JadePublishDocument doc = iter.next();
                newDocumentList.add(doc);
            }
        }
        return newDocumentList;
    }

    /**
     * Null info returns an empty list and an info without children returns one document at its own
     * path. Otherwise children are packed in order into parts whose summed file sizes stay within
     * maxSize, with maxSize 0 or less meaning no limit; a part always takes at least one child
     * even if it alone is larger. Example: maxSize 10 MB and children of 4, 5 and 3 MB give parts
     * [4, 5] and [3].
     */
    public static List<JadePublishDocument> mergeDocuments(JadePublishDocumentInfo docInfo, long maxSize)
            throws Exception {
        List<JadePublishDocument> mergedDocuments = new LinkedList<JadePublishDocument>();
        if (docInfo == null) {
            return mergedDocuments;
        }
        if ((docInfo.getChildren() == null) || (docInfo.getChildren().size() == 0)) {
            mergedDocuments.add(new JadePublishDocument(docInfo.getCurrentPathName(), docInfo));
            return mergedDocuments;
        }
        // The part file is written only later by merge, so its info starts with no children and 0
        // pages, and pages are summed from the children instead.
        JadePublishDocument currentDocument = new JadePublishDocument(JadeFilenameUtil.addOrReplaceFilenameSuffixUID(docInfo
                .getCurrentPathName()), docInfo.createCopy());
        currentDocument.getPublishJobDefinition().getDocumentInfo().getChildren().clear();
        currentDocument.getPublishJobDefinition().getDocumentInfo().setNumberOfPages(0);
        mergedDocuments.add(currentDocument);
        List<String> filenames = new LinkedList<String>();
        long mergedSize = 0;
        for (Iterator<JadePublishDocumentInfo> iter = docInfo.getChildren().iterator(); iter.hasNext(); ) {
            JadePublishDocumentInfo child = iter.next();
            // File.length returns 0 for a missing file, so such a child adds nothing to the size
            // total.
            long currentSize = (new File(child.getCurrentPathName())).length();
            // start a new part when adding this child would exceed the maximum size
            if ((maxSize > 0) && (mergedSize + currentSize > maxSize)
                    && (currentDocument.getPublishJobDefinition().getDocumentInfo().getChildren().size() != 0)) {
                JadePdfUtil.merge(currentDocument.getDocumentLocation(), JadeConversionUtil.toStringArray(filenames), null);
                currentDocument = new JadePublishDocument(JadeFilenameUtil.addOrReplaceFilenameSuffixUID(docInfo
                        .getCurrentPathName()), docInfo.createCopy());
                currentDocument.getPublishJobDefinition().getDocumentInfo().getChildren().clear();
                currentDocument.getPublishJobDefinition().getDocumentInfo().setNumberOfPages(0);
                mergedDocuments.add(currentDocument);
                filenames.clear();
                mergedSize = 0;
            }
            currentDocument.getPublishJobDefinition().getDocumentInfo().addChild(child.createCopy());
            currentDocument.getPublishJobDefinition().getDocumentInfo().setNumberOfPages(
                    currentDocument.getPublishJobDefinition().getDocumentInfo().getNumberOfPages()
                            + child.getNumberOfPages());
            filenames.add(child.getCurrentPathName());
            mergedSize += currentSize;
        }
        // Writes the last part, which is not merged inside the loop.
        if (currentDocument.getPublishJobDefinition().getDocumentInfo().getChildren().size() > 0) {
            JadePdfUtil.merge(currentDocument.getDocumentLocation(), JadeConversionUtil.toStringArray(filenames), null);
        }
        return mergedDocuments;
    }

    private JadePublishUtil() {
        super();
    }
}
