/*
 * Pairs a document's content with its publish job definition, along with a local flag and the
 * document's original location, in one serializable message. Content is either started empty by
 * the no-argument constructor or filled in later through setDocumentContent when the message is
 * built from a client document.
 */
package brisaren.jade.publish.message;

import brisaren.jade.publish.client.JadePublishDocument;
import brisaren.jade.publish.document.JadePublishDocumentContent;

import java.io.Serializable;

/**
 * This class is used to deliver the content of a document.
 * 
 */
public final class JadePublishDocumentMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    private JadePublishDocumentContent documentContent = null;
    private JadePublishJobDefinition jobDefinition = null;
    private boolean local = true;
    private String originalFilename = null;

    public JadePublishDocumentMessage() {
        super();
        // Starts with an empty content object, so getDocumentContent returns non-null until a
        // setter replaces it.
        documentContent = new JadePublishDocumentContent();
    }

    /**
     * Leaves content null and takes the job definition and document location from the given client
     * document, which must not be null. local keeps its default of true.
     */
    public JadePublishDocumentMessage(JadePublishDocument document) {
        super();
        documentContent = null;
        jobDefinition = document.getPublishJobDefinition();
        originalFilename = document.getDocumentLocation();
    }

    public JadePublishDocumentContent getDocumentContent() {
        return documentContent;
    }

    public JadePublishJobDefinition getJobDefinition() {
        return jobDefinition;
    }

    public boolean getLocal() {
        return local;
    }

    public String getOriginalFilename() {
        return originalFilename;
    }

    public void setDocumentContent(JadePublishDocumentContent content) {
        documentContent = content;
    }

    public void setJobDefinition(JadePublishJobDefinition definition) {
        jobDefinition = definition;
    }

    public void setLocal(boolean ASetLocal) {
        local = ASetLocal;
    }

    public void setOriginalFilename(String string) {
        originalFilename = string;
    }
}
