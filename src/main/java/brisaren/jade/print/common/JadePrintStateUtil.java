/*
 * Holds the rules for which state a print task may move to next and applies them when a new state
 * is recorded. A static map from each state name to the list of states reachable from it is built
 * once at class load. getPossibleTransitions reads that map, and isTerminal treats an empty list
 * as an end state. advanceJobState checks the job's current state against the map before appending
 * a new JadePrintState and setting the start or end time.
 */
package brisaren.jade.print.common;

import brisaren.jade.client.util.JadeConversionUtil;
import brisaren.jade.print.message.JadePrintTaskInfo;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Gestion des transitions entre les états d'une tâche d'impression.
 */
public final class JadePrintStateUtil implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Keys and values are state strings from JadePrintStates. A state missing from the map is
     * rejected by getPossibleTransitions.
     */
    private static final Map TRANSITIONS;
    static {
        TRANSITIONS = new HashMap();

        TRANSITIONS.put(JadePrintStates.UNKNOWN, JadeConversionUtil.toList(new String[] { JadePrintStates.RELEASED,
                JadePrintStates.HOLD, JadePrintStates.ERROR }));

        TRANSITIONS.put(JadePrintStates.RELEASED, JadeConversionUtil.toList(new String[] { JadePrintStates.HOLD,
                JadePrintStates.ABORTING, JadePrintStates.ERROR, JadePrintStates.RUNNING }));

        TRANSITIONS.put(JadePrintStates.HOLD, JadeConversionUtil.toList(new String[] { JadePrintStates.RELEASED,
                JadePrintStates.ABORTING, JadePrintStates.ERROR }));

        TRANSITIONS.put(JadePrintStates.RUNNING, JadeConversionUtil.toList(new String[] { JadePrintStates.ABORTED,
                JadePrintStates.OUT, JadePrintStates.ERROR }));

        TRANSITIONS.put(JadePrintStates.ABORTING, JadeConversionUtil.toList(new String[] { JadePrintStates.ABORTED,
                JadePrintStates.OUT, JadePrintStates.ERROR }));

        // Empty lists mark end states: isTerminal returns true for these, and advanceJobState
        // refuses any move out of them.
        TRANSITIONS.put(JadePrintStates.OUT, new ArrayList());
        TRANSITIONS.put(JadePrintStates.ABORTED, new ArrayList());
        TRANSITIONS.put(JadePrintStates.ERROR, new ArrayList());
    }

    /**
     * 
     * @param job
     * @param state
     * @param description
     * @throws JadeStateTransitionException
     */
    public static void advanceJobState(JadePrintTaskInfo job, String state, String description)
            throws JadeStateTransitionException {
        // A null job makes the call do nothing.
        if (job != null) {
            // The first state of an empty history is accepted without any check; every later one
            // must be listed for the current state.
            if (!job.getStatesHistory().isEmpty()) {
                // The current state must be a key of the map; otherwise IllegalArgumentException
                // is thrown here, before the job is changed.
                List nextStates = getPossibleTransitions(job.getCurrentState());
                if (!nextStates.contains(state)) {
                    // Builds the allowed list with a leading bar before each entry. For example,
                    // moving from unknown to out fails with "cannot advance from unknown to out -
                    // valid state are {|released|hold|error}".
                    StringBuffer availableStates = new StringBuffer();
                    for (int x = 0; x < nextStates.size(); x++) {
                        availableStates.append('|');
                        availableStates.append(nextStates.get(x));
                    }
                    throw new JadeStateTransitionException("cannot advance from " + job.getCurrentState() + " to "
                            + state + " - valid state are {" + availableStates.toString() + "}");
                }
            }
            JadePrintState jobState = new JadePrintState();

            // One Date feeds both fields, so the date and the timestamp hold the same millisecond.
            Date date = new Date();
            jobState.setDate(date);
            jobState.setTimestamp(new Timestamp(date.getTime()));
            jobState.setState(state);
            jobState.setDescription(description);

            // The entry is appended before the times below are set, so if isTerminal throws, the
            // entry is already recorded.
            job.getStatesHistory().add(jobState);

            // A null state can only get this far as a first state, because for later states
            // contains(null) fails the check above.
            if (state != null) {
                if (state.equals(JadePrintStates.RUNNING)) {
                    job.setStartTime(System.currentTimeMillis());
                }

            }

            // A terminal state sets the end time. isTerminal throws IllegalArgumentException for a
            // state missing from the map, for example a null first state.
            if (isTerminal(state)) {
                job.setEndTime(System.currentTimeMillis());
            }
        }
    }

    /**
     * 
     * @param state
     * @return
     */
    public static List getPossibleTransitions(String state) {
        // containsKey is checked first because get would return null for an unknown key, and the
        // caller would only fail later.
        if (!TRANSITIONS.containsKey(state)) {
            throw new IllegalArgumentException("unknown state " + state);
        }
        // Returns the stored list itself, so changing it changes the rules for every caller.
        return (List) TRANSITIONS.get(state);
    }

    /**
     * @param state
     * @return
     */
    public static boolean isTerminal(String state) {
        // True only for states mapped to an empty list.
        return getPossibleTransitions(state).isEmpty();
    }

    /**
     * Constructeur vide pour éviter toute utilisation.
     */
    private JadePrintStateUtil() {
    }

}
