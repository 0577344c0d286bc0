/*
 * String names for the system, batch and inter job queues, held as constants.
 */
package brisaren.jade.job.common;

public final class JadeJobQueueNames {

	public static final String SYSTEM_JOB_QUEUE = "system";
	public static final String SYSTEM_BATCH_JOB_QUEUE = "batch";
	public static final String SYSTEM_INTER_JOB_QUEUE = "inter";

	private JadeJobQueueNames() {
	}

}
