/*
 * Declares one query telling whether a job was asked to stop.
 */
package ch.brisaren.jade.process.business.models.jobProcess;

public interface JadeJobIsAborted {

    boolean isAborted();
}
