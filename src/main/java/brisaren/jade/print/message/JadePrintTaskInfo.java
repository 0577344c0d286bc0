/*
 * Serializable record of one print job's life: a UID, its definition, timing, progress, an error
 * message and a list of JadePrintState entries whose last element is the current state. The
 * definition-taking constructor assigns a fresh UUID string and stamps the creation time. The
 * no-arg constructor leaves the UID null, and compareTo, equals and hashCode all need one set
 * first. compareTo orders jobs by how far they have moved through the states, then by end, start
 * and creation time, with the UID breaking ties; equals is built on it.
 */
package brisaren.jade.print.message;

import brisaren.jade.client.util.JadeDateUtil;
import brisaren.jade.client.util.JadeUUIDGenerator;
import brisaren.jade.print.common.JadePrintState;
import brisaren.jade.print.common.JadePrintStateUtil;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.time.DateFormatUtils;

public class JadePrintTaskInfo implements Serializable, Comparable {

    private static final long serialVersionUID = 1L;

    private long creationTime = 0;
    private long endTime = 0;
    private String fatalErrorMessage = null;
    private JadePrintTaskDefinition printDefinition = null;
    /**
     * -1 until setProgress is called.
     */
    private int progress = -1;
    private long startTime = 0;
    /**
     * Ordered oldest to newest. getCurrentState reads the last element, so the list must hold at
     * least one state before any state query.
     */
    private List statesHistory = new LinkedList();
    private String uid = null;

    public JadePrintTaskInfo() {
        super();
    }

    /**
     * @param printTaskDefinition
     */
    public JadePrintTaskInfo(JadePrintTaskDefinition printTaskDefinition) {
        this();
        // The UID is the job's identity; the print server uses it as the key in its job map and
        // waiting list.
        setUID(JadeUUIDGenerator.createStringUUID());
        setPrintTaskDefinition(printTaskDefinition);
        setCreationTime(JadeDateUtil.now());
    }

    @Override
    public final int compareTo(Object o) {
        // A null or non-job argument raises ClassCastException, not NullPointerException.
        if (o == null) {
            throw new ClassCastException("null");
        }
        if (this == o) {
            return 0;
        }
        if (JadePrintTaskInfo.class.isAssignableFrom(o.getClass())) {
            JadePrintTaskInfo compareJob = (JadePrintTaskInfo) o;
            // The same UID means the same job, whatever the other fields hold.
            if (getUID().equals(compareJob.getUID())) {
                return 0;
            }
            // When both jobs share the "released" or "hold" state, only creation time and then UID
            // decide: a job created at 100 sorts before one created at 200.
            if (getCurrentState().equals(compareJob.getCurrentState())
                    && (getCurrentState().equals("released") || getCurrentState().equals(
                            "hold"))) {
                // Released and Hold job : comparison with creation time only
                if (getCreationTime() < compareJob.getCreationTime()) {
                    return -1;
                } else if (getCreationTime() > compareJob.getCreationTime()) {
                    return 1;
                } else {
                    return getUID().compareTo(compareJob.getUID());
                }
            }
            // Order by progress through the states history
            if (historyContainsState(compareJob.getCurrentState())
                    && !getCurrentState().equals(compareJob.getCurrentState())) {
                return 1;
            } else if (!historyContainsState(compareJob.getCurrentState())) {
                return -1;
            }
            // Comparison with end time (if terminated)
            if (JadePrintStateUtil.isTerminal(getCurrentState())) {
                if (getEndTime() < compareJob.getEndTime()) {
                    return -1;
                } else if (getEndTime() > compareJob.getEndTime()) {
                    return 1;
                }
            }
            // Comparison with start time
            if (getStartTime() < compareJob.getStartTime()) {
                return -1;
            } else if (getStartTime() > compareJob.getStartTime()) {
                return 1;
            }
            // Comparison with creation time
            if (getCreationTime() < compareJob.getCreationTime()) {
                return -1;
            } else if (getCreationTime() > compareJob.getCreationTime()) {
                return 1;
            }
            // Last resort : comparison with uid
            return getUID().compareTo(compareJob.getUID());
        }
        throw new ClassCastException(o.getClass().getName());
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        // A String argument is matched against this job's UID, so a job equals its own UID string.
        // The reverse does not hold, because String.equals rejects a job.
        if (String.class.isAssignableFrom(obj.getClass())) {
            String compareJobUID = (String) obj;
            if (getUID().equals(compareJobUID)) {
                return true;
            }
        }
        if (JadePrintTaskInfo.class.isAssignableFrom(obj.getClass())) {
            // compareTo yields 0 only for the same instance or equal UIDs, so this agrees with
            // hashCode, which hashes the UID.
            return compareTo(obj) == 0;
        }
        return false;
    }

    public final long getCreationTime() {
        return creationTime;
    }

    public final String getCurrentState() {
        List history = getStatesHistory();
        if (history == null) {
            return "unknown";
        }
        // A null history gives "unknown"; otherwise the last recorded state's name is returned.
        JadePrintState state = (JadePrintState) history.get(history.size() - 1);
        return state.getState();
    }

    private boolean historyContainsState(String state) {
        List history = getStatesHistory();
        if (history == null) {
            return false;
        }
        Iterator iter = history.iterator();
        while (iter.hasNext()) {
            // Linear scan over every recorded state, compared by name. The state argument must be
            // non-null.
            if (state.equals(((JadePrintState) iter.next()).getState())) {
                return true;
            }
        }
        return false;
    }

    public final long getEndTime() {
        return endTime;
    }

    /**
     * @return Returns the fatalErrorMessage.
     */
    public final String getFatalErrorMessage() {
        return fatalErrorMessage;
    }

    public final JadePrintTaskDefinition getPrintTaskDefinition() {
        return printDefinition;
    }

    /**
     * @return Returns the progress.
     */
    public final int getProgress() {
        return progress;
    }

    public final long getStartTime() {
        return startTime;
    }

    /**
     * @return Returns the statesHistory.
     */
    public final List getStatesHistory() {
        return statesHistory;
    }

    public final String getUID() {
        return uid;
    }

    @Override
    public int hashCode() {
        // Hashes the UID only, which keeps it consistent with equals. It needs a non-null UID.
        return getUID().hashCode();
    }

    public final boolean isAborted() {
        if (getCurrentState() != null) {
            return getCurrentState().equals("aborted");
        }
        return false;
    }

    public final boolean isAborting() {
        if (getCurrentState() != null) {
            return getCurrentState().equals("aborted");
        }
        return false;
    }

    public final boolean isError() {
        if (getCurrentState() != null) {
            return getCurrentState().equals("error");
        }
        return false;
    }

    public final boolean isHold() {
        if (getCurrentState() != null) {
            return getCurrentState().equals("hold");
        }
        return false;
    }

    public final boolean isOut() {
        if (getCurrentState() != null) {
            return getCurrentState().equals("out");
        }
        return false;
    }

    public final boolean isReleased() {
        if (getCurrentState() != null) {
            return getCurrentState().equals("released");
        }
        return false;
    }

    public final boolean isRunning() {
        if (getCurrentState() != null) {
            return getCurrentState().equals("running");
        }
        return false;
    }

    public final void setCreationTime(long newCreationTime) {
        creationTime = newCreationTime;
    }

    public final void setEndTime(long newEndTime) {
        endTime = newEndTime;
    }

    /**
     * @param newFatalErrorMessage The fatalErrorMessage to set.
     */
    public final void setFatalErrorMessage(String newFatalErrorMessage) {
        fatalErrorMessage = newFatalErrorMessage;
    }

    public final void setPrintTaskDefinition(JadePrintTaskDefinition printTaskDefinition) {
        printDefinition = printTaskDefinition;
    }

    /**
     * @param newProgress The progress to set.
     */
    public final void setProgress(int newProgress) {
        progress = newProgress;
    }

    public final void setStartTime(long newStartTime) {
        startTime = newStartTime;
    }

    /**
     * @param newStatesHistory The statesHistory to set.
     */
    public final void setStatesHistory(List newStatesHistory) {
        statesHistory =  newStatesHistory;
    }

    public final void setUID(String newUid) {
        uid = newUid;
    }

    @Override
    public String toString() {
        StringBuffer xSb = new StringBuffer();
        xSb.append("************************************************************\n");
        xSb.append("JadePrintTaskInfo\n");
        xSb.append("************************************************************\n");
        xSb.append("UID: " + getUID() + "\n");
        // DateFormatUtils renders the millisecond timestamp as an ISO date-time string without a
        // time zone.
        xSb.append("Creation Time: " + DateFormatUtils.ISO_DATETIME_FORMAT.format(getCreationTime()) + "\n");
        xSb.append("Aborting: " + isAborting() + "\n");
        xSb.append("Progress: " + getProgress() + "\n");
        xSb.append("Current State: " + getCurrentState() + "\n");
        xSb.append("Fatal Error Message: " + getFatalErrorMessage() + "\n");
        if (getPrintTaskDefinition() == null) {
            xSb.append("Job Definition: null\n");
        } else {
            xSb.append("Job Definition:\n");
            xSb.append("- UID: " + DateFormatUtils.ISO_DATETIME_FORMAT.format(getPrintTaskDefinition().getCreationTime())
                    + "\n");
            xSb.append("- System ID: " + getPrintTaskDefinition().getSystemID() + "\n");
            xSb.append("- Owner ID: " + getPrintTaskDefinition().getOwnerID() + "\n");
            xSb.append("- Description: " + getPrintTaskDefinition().getDescription() + "\n");
            xSb.append("- Runnable Class Name: " + getPrintTaskDefinition().getRunnableClassName() + "\n");
            xSb.append("- Runnable Action Name: " + getPrintTaskDefinition().getRunnableActionName() + "\n");
            xSb.append("- Runnable Properties:" + "\n");
            // Lists each property, then each field, as key=value, one per line, in HashMap
            // iteration order, which is unspecified.
            Iterator iter = getPrintTaskDefinition().getRunnableProperties().entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                xSb.append("  - " + entry.getKey() + "=" + entry.getValue() + "\n");
            }
            xSb.append("- Runnable Fields:" + "\n");
            Iterator iter1 = getPrintTaskDefinition().getRunnableFields().entrySet().iterator();
            while (iter1.hasNext()) {
                Map.Entry entry = (Map.Entry) iter1.next();
                xSb.append("  - " + entry.getKey() + "=" + entry.getValue() + "\n");
            }
        }
        return xSb.toString();
    }

}
