package brisaren.jade.job.common;

import brisaren.jade.client.util.JadeConversionUtil;
import brisaren.jade.job.exception.JadeStateTransitionException;
import brisaren.jade.job.message.JadeJobInfo;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Validates job state changes and appends them to a job's history.
 */
public final class JadeJobStateUtil implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * List of all the possible state transition for a given source state
	 */
	private static final Map TRANSITIONS = new HashMap();

	static {
		// Each key is a current state and maps to the list of states it may move to. A state with
		// an empty list is terminal.
		TRANSITIONS.put("unknown", JadeConversionUtil.toList(new String[] { "released", "hold", "error" }));
		TRANSITIONS.put("released", JadeConversionUtil.toList(new String[] { "hold", "aborted", "error", "running" }));
		TRANSITIONS.put("hold", JadeConversionUtil.toList(new String[] { "released", "aborted", "error" }));
		TRANSITIONS.put("running",
				JadeConversionUtil.toList(new String[] { "aborted", JadeJobStates.JOB_STATE_ABORTED, "out", "error" }));
		TRANSITIONS.put(JadeJobStates.JOB_STATE_ABORTED,
				JadeConversionUtil.toList(new String[] { JadeJobStates.JOB_STATE_ABORTED, "out", "error" }));
		TRANSITIONS.put(JadeJobStates.JOB_STATE_ABORTING,
				JadeConversionUtil.toList(new String[] { "out", "error" }));
		// "out", "aborted" and "error" end with empty lists, so isTerminal returns true for each
		// of them.
		TRANSITIONS.put("out", new ArrayList());
		TRANSITIONS.put(JadeJobStates.JOB_STATE_ABORTED, new ArrayList());
		TRANSITIONS.put("error", new ArrayList());
	}

	/**
	 * A null job is ignored silently.
	 */
	public static void advanceJobState(JadeJobInfo job, String state, String description)
			throws JadeStateTransitionException {

		if (job == null) {
			return;
		}

		// is it a valid transition
		if (!job.getStatesHistory().isEmpty()) {
			// The first entry of an empty history is accepted without checking it against the
			// table. Every later state must appear in the current state's list.
			List nextStates = getPossibleTransitions(job.getCurrentState());
			if (!nextStates.contains(state)) {
				// not a valid transition
				StringBuffer availableStates = new StringBuffer();
				for (int x = 0; x < nextStates.size(); x++) {
					availableStates.append('|');
					availableStates.append(nextStates.get(x));
				}
				throw new JadeStateTransitionException("cannot advance from " + job.getCurrentState() + " to " + state
						+ " - valid state are {" + availableStates.toString() + "}");
			}
		}

		// the transition is valid
		JadeJobState jobState = new JadeJobState();
		// The date and the timestamp share one clock reading, so both hold the same millisecond
		// value.
		Date date = new Date();
		jobState.setDate(date);
		jobState.setTimestamp(new Timestamp(date.getTime()));
		jobState.setState(state);
		jobState.setDescription(description);
		// The entry is added to the history before the start and end times are set.
		job.getStatesHistory().add(jobState);
		// The start time comes from a separate clock read, so it can differ slightly from the
		// entry's date.
		if ((state != null) && state.equals("running")) {
			job.setStartTime(System.currentTimeMillis());
		}
		// isTerminal throws IllegalArgumentException for a state that is not a key in the table.
		if (isTerminal(state)) {
			job.setEndTime(System.currentTimeMillis());
		}
	}

	/**
	 * Get the possible next states for a job currently in state state
	 * 
	 * @param state
	 *            the current state
	 * @return a list of possible state
	 */
	public static List getPossibleTransitions(String state) {
		// Throws for a null state and for any state not in the table.
		if (!TRANSITIONS.containsKey(state)) {
			throw new IllegalArgumentException("unknown state " + state);
		}
		// Returns the shared list held in the table, not a copy.
		return (List) TRANSITIONS.get(state);
	}

	/**
	 * Test if state is a terminal state (after which the job cannot go elsewhere)
	 * 
	 * @param state
	 *            the state to test
	 * @return true if the state is a terminal state
	 */
	public static boolean isTerminal(String state) {
		return getPossibleTransitions(state).isEmpty();
	}

	private JadeJobStateUtil() {
	}

}
