/*
 * Exposes what a document producer supplies for publishing: attached documents, a mail address,
 * subject texts and flags for completion and error mails.
 */
package brisaren.jade.publish.client;

import java.util.List;

public interface JadePublishDocumentProducer {
    public List getAttachedDocuments();

    public String getEMailAddress();

    public boolean getForceCompletionMail();

    public boolean getSendCompletionMail();

    public boolean getSendMailOnError();

    public String getSubject();

    public String getSubjectDetail();
}
