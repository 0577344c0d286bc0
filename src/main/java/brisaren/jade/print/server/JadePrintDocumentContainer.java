/*
 * Collects documents to print, each paired with its own publish destination, plus one destination
 * for the merged result. Entries are kept in insertion order in a list created on first use. clone
 * and copyDocsTo put the same Entry objects into the target container, while clone also gives the
 * merged destination its own copy via createCopy.
 */
package brisaren.jade.print.server;

import ch.brisaren.topaz.datajuicer.DocumentData;

import brisaren.jade.publish.document.JadePublishDocumentInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class JadePrintDocumentContainer implements Cloneable, Serializable {

    /**
     * A non-static inner class, so each Entry keeps a reference to its enclosing container. Both
     * fields are final.
     */
    class Entry implements Serializable {

        private final JadePublishDocumentInfo dest;
        private final DocumentData doc;

        Entry(DocumentData aDoc, JadePublishDocumentInfo aDest) {
            super();
            this.doc = aDoc;
            this.dest = aDest;
        }

        JadePublishDocumentInfo getDest() {
            return dest;
        }

        DocumentData getDoc() {
            return doc;
        }

    }

    private List<Entry> allDocs = null;
    private JadePublishDocumentInfo finalDest = null;

    public void addDocument(DocumentData aDoc, JadePublishDocumentInfo aDest) {
        // A null document is rejected; a null destination is accepted.
        if (aDoc == null) {
            throw new NullPointerException("Can't print a null document");
        }
        getAllDocs().add(new Entry(aDoc, aDest));
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        JadePrintDocumentContainer result = new JadePrintDocumentContainer();
        result.getAllDocs().addAll(getAllDocs());
        if (finalDest != null) {
            result.finalDest = finalDest.createCopy();
        }
        return result;
    }

    public void copyDocsTo(JadePrintDocumentContainer anotherContainer) {
        if (anotherContainer == null) {
            throw new NullPointerException("I cannot copy my documents to a null container.");
        }
        anotherContainer.getAllDocs().addAll(getAllDocs());
    }

    private List<Entry> getAllDocs() {
        if (allDocs == null) {
            allDocs = new ArrayList<Entry>();
        }
        return allDocs;
    }

    /**
     * Package-private view of the live list, not a copy, so callers in this package can see and
     * change its contents.
     */
    List<Entry> getEntries() {
        return getAllDocs();
    }

    JadePublishDocumentInfo getMergedDocDestination() {
        return finalDest;
    }

    public void setMergedDocDestination(JadePublishDocumentInfo aDest) {
        finalDest = aDest;
    }
}
