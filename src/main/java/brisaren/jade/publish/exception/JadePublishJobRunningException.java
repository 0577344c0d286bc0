/*
 * Reports that a publish job is running when that is not allowed. Each constructor funnels into
 * the String form, which builds the message from the UID and optional extra text.
 */
package brisaren.jade.publish.exception;

import brisaren.jade.common.JadeException;
import brisaren.jade.job.message.JadeJobInfo;

public class JadePublishJobRunningException extends JadeException {

    private static final long serialVersionUID = 1L;

    public JadePublishJobRunningException(JadeJobInfo publishJob) {
        this(publishJob, null);
    }

    public JadePublishJobRunningException(JadeJobInfo publishJob, String additionalTxt) {
        this(((publishJob != null) ? publishJob.getUID() : null), additionalTxt);
    }

    public JadePublishJobRunningException(String jobUID) {
        this(jobUID, null);
    }

    public JadePublishJobRunningException(String jobUID, String additionalTxt) {
        // The extra text follows a colon only when it is non-null, for example "Publish job J1 is
        // running: busy", while null ends the message at "running".
        super("Publish job " + jobUID + " is running" + (additionalTxt != null ? ": " + additionalTxt : ""));
    }

}
