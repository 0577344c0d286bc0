/*
 * Reports that a publish job is not running. Each constructor funnels into the String form, which
 * builds the message from the UID and optional extra text.
 */
package brisaren.jade.publish.exception;

import brisaren.jade.common.JadeException;
import brisaren.jade.job.message.JadeJobInfo;

public class JadePublishJobNotRunningException extends JadeException{

    private static final long serialVersionUID = 1L;

    public JadePublishJobNotRunningException(JadeJobInfo publishJob) {
        this(publishJob, null);
    }

    public JadePublishJobNotRunningException(JadeJobInfo publishJob, String additionalTxt) {
        this(((publishJob != null) ? publishJob.getUID() : null), additionalTxt);
    }

    public JadePublishJobNotRunningException(String jobUID) {
        this(jobUID, null);
    }

    public JadePublishJobNotRunningException(String jobUID, String additionalTxt) {
        // The extra text follows a colon only when it is non-null, for example "Publish job J1 is
        // not running: stopped", while null gives "Publish job J1 is not running".
        super("Publish job " + jobUID + " is not running" + (additionalTxt != null ? ": " + additionalTxt : ""));
    }

}
