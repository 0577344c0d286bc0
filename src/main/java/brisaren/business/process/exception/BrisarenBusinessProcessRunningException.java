/*
 * Thrown when a business process is already running; the message names the process, or says
 * (unknown) when the process is null.
 */
package brisaren.business.process.exception;

import brisaren.business.process.BrisarenAbstractBusinessProcess;
import brisaren.jade.common.JadeException;

public class BrisarenBusinessProcessRunningException extends JadeException {

    private static final long serialVersionUID = 1L;

    public BrisarenBusinessProcessRunningException(BrisarenAbstractBusinessProcess process) {
        super("Process " + (process != null ? process.getProcessName() : "(unknown)") + " is running");
    }
}
