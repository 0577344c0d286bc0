/*
 * Reports that a publish job has no resource defined. The one-argument form passes null extra
 * text, so the message ends at the UID.
 */
package brisaren.jade.publish.exception;

import brisaren.jade.common.JadeException;

public class JadePublishNoResourceException extends JadeException {

    private static final long serialVersionUID = 1L;

    public JadePublishNoResourceException(String jobUID) {
        this(jobUID, null);
    }

    public JadePublishNoResourceException(String jobUID, String additionalTxt) {
        super("There is no resource defined for this publish job: " + jobUID + (additionalTxt != null ? ": " + additionalTxt : ""));
    }

}
