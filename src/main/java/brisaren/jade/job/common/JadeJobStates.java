package brisaren.jade.job.common;

import java.io.Serializable;

/**
 * State name constants, used as the keys of the transition table in JadeJobStateUtil.
 */
public final class JadeJobStates implements Serializable {

	public static final String JOB_STATE_ABORTED = "aborted";

	public static final String JOB_STATE_ABORTING = "aborted";

	public static final String JOB_STATE_ERROR = "error";
	public static final String JOB_STATE_HOLD = "hold";

	/**
	 * Job has finished
	 */
	public static final String JOB_STATE_OUT = "out";
	public static final String JOB_STATE_RELEASED = "released";
	/**
	 * Job is running
	 */
	public static final String JOB_STATE_RUNNING = "running";
	/**
	 * Unknown state - the initial state before any transition
	 */
	public static final String JOB_STATE_UNKNOWN = "unknown";
	/**
	 * The groups below are arrays of state names. JOBS_ERROR holds only the error state.
	 */
	public static final String[] JOBS_ERROR = new String[] { "error" };
	/**
	 * Jobs that are being executed
	 */
	public static final String[] JOBS_EXECUTION = new String[] { "running", JOB_STATE_ABORTED };
	/**
	 * Jobs that have finished their Execution
	 */
	public static final String[] JOBS_FINISHED = new String[] { "out", JOB_STATE_ABORTED, "error" };
	/**
	 * Jobs that are waiting to run
	 */
	public static final String[] JOBS_WAITING = new String[] { JOB_STATE_RELEASED, JOB_STATE_HOLD };
	private static final long serialVersionUID = 1L;

	/**
	 * Private constructor, so the class only holds constants.
	 */
	private JadeJobStates() {
	}

}
