/*
 * Sends a mail about a stored document to the address in the "jade.mail.to" property. The message
 * states whether the document was stored after an error, using the text in "jade.publish.error",
 * and then appends the whole document info marshalled as UTF-8 text. Exceptions are logged rather
 * than rethrown, and the begin and end log lines appear only in verbose mode.
 */
package brisaren.jade.publish.process;

import brisaren.jade.client.util.JadeFilenameUtil;
import brisaren.jade.log.JadeLogger;
import brisaren.jade.publish.server.JadePublishServer;
import brisaren.jade.smtp.JadeSmtpClient;
import brisaren.jade.xml.JadeMarshaller;

import java.io.ByteArrayOutputStream;
import java.io.File;

public final class JadePublishProcessStoring extends JadePublishProcessAbstract {

    /**
     * Constructor for JadePublishProcessStoring
     */
    public JadePublishProcessStoring() {
        super();
    }

    /**
     * @see brisaren.jade.publish.process.JadePublishProcess#run()
     */
    public void run() {

        if (JadePublishServer.getInstance().isVerbose()) {
            JadeLogger.info(this, "BEGIN STORING JOB: " + getJobUID());
        }

        try {

            // locate the document
            String docURI = JadeFilenameUtil.normalizePathRoot(getDocumentInfo().getCurrentPathName());
            // The File is used only for its name in the message; the document itself is not read
            // or attached.
            File document = new File(docURI);

            // mail is one of the user
            String mailTo = getDocumentInfo().getPublishProperty("jade.mail.to");

            String subject = getDocumentInfo().getDocumentSubject();
            String bodyMessage = getDocumentInfo().getPublishProperty("jade.publish.error");
            // Only a missing property gives the success wording. An empty string, as left by a
            // retry that cleared the errors, takes the error wording with an empty error text.
            if (bodyMessage == null) {
                bodyMessage = "The document " + document.getName() + " was successfully stored on "
                        + "the Publish Server. (JobUID=" + getJobUID() + ")\n\n";
            } else {
                bodyMessage = "The document " + document.getName() + " was stored on "
                        + "the Publish Server (JobUID=" + getJobUID() + "), because the following error occured :\n"
                        + bodyMessage + "\n\n";
            }
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            // The document info is marshalled into memory so it can be decoded as UTF-8 and
            // appended to the body.
            JadeMarshaller.getInstance().marshall(getDocumentInfo(), buf);
            // The marshalled document info follows the message, written in UTF-8 by the marshaller.
            bodyMessage += buf.toString("UTF-8");

            // send the mail
            JadeSmtpClient.getInstance().sendMail(mailTo, subject, bodyMessage, null);

        }
        // Interrupted
        catch (InterruptedException e) {
            // An interruption ends the job quietly; the finally block still logs the end line.
            if (JadePublishServer.getInstance().isVerbose()) {
                JadeLogger.info(this, "JOB INTERRUPTED: " + getJobUID());
            }
            return;
        }
        // Exception
        catch (Exception e) {
            // Any other failure, including a failed mail send, is only logged, so the caller never
            // sees it.
            JadeLogger.error(this, "ERROR STORING JOB (" + e.toString() + "):" + getJobUID());
        }
        // Exit
        finally {
            if (JadePublishServer.getInstance().isVerbose()) {
                JadeLogger.info(this, "END STORING JOB: " + getJobUID());
            }
        }

        return;

    }

    /**
     * Returns the content of the object
     * 
     * @return the content of the object
     */
    public String toString() {
        // Gives the class name, a dash and the job UID.
        return getClass().getName() + '-' + getJobUID();
    }
}
