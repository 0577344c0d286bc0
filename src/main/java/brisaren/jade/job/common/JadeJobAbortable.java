/*
 * Contract for a job that can be stopped through its single abort method.
 */
package brisaren.jade.job.common;

public interface JadeJobAbortable {

	void abort();

}
