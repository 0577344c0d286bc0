/*
 * Carries a job's runtime record: its JadeJobDefinition, its UID, and a list of JadeJobState
 * entries whose last element is the current state. It also holds timing, progress, return code and
 * error text. The is* predicates and compareTo all read the current state from that history, so
 * the order of the list matters. compareTo sorts jobs that share a released or hold state by
 * priority and age, and otherwise by whether one job's history already includes the other's
 * current state, then by times. equals and hashCode are keyed on the UID, and equals also accepts
 * a bare UID string.
 */
package brisaren.jade.job.message;

import brisaren.jade.job.common.JadeJobState;
import brisaren.jade.job.common.JadeJobStateUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.time.DateFormatUtils;

public final class JadeJobInfo implements Serializable, Comparable {
	private static final long serialVersionUID = 1L;
	private long creationTime = 0;
	private long endTime = 0;
	private String fatalErrorMessage = null;
	private JadeJobDefinition jobDefinition = null;
	private String persistenceFilename = null;
	/**
	 * Starts at -1 until setProgress is called.
	 */
	private int progress = -1;
	private String progressDescription = null;
	private long queueCounter = 0;
	private int returnCode = 0;
	private long startTime = 0;
	/**
	 * Ordered oldest to newest; getCurrentState takes the last entry and historyContainsState
	 * scans every entry.
	 */
	private List statesHistory = new ArrayList();
	private String uid = null;

	/**
	 * Identity or equal UIDs give 0; null and non-JadeJobInfo arguments throw ClassCastException.
	 */
	public int compareTo(Object o) {

		if (o == null) {
			throw new ClassCastException("null");
		}

		if (this == o) {
			return 0;
		}

		if (JadeJobInfo.class.isAssignableFrom(o.getClass())) {
			JadeJobInfo compareJob = (JadeJobInfo) o;

			if (getUID().equals(compareJob.getUID())) {
				return 0;
			}

			// Both jobs wait in the same released or hold state: the higher priority sorts first,
			// then the earlier creation time, then the UID text. For example, priority 7 against
			// priority 3 returns -1 for the priority-7 job.
			if ((getCurrentState().equals(compareJob.getCurrentState()))
					&& (getCurrentState().equals("released") || getCurrentState().equals("hold"))) {

				if (getJobDefinition().getPriority() > compareJob.getJobDefinition().getPriority()) {
					return -1;
				} else if (getJobDefinition().getPriority() < compareJob.getJobDefinition().getPriority()) {
					return 1;
				}

				if (getCreationTime() < compareJob.getCreationTime()) {
					return -1;
				} else if (getCreationTime() > compareJob.getCreationTime()) {
					return 1;
				}

				else {
					return getUID().compareTo(compareJob.getUID());
				}
			} else if (historyContainsState(compareJob.getCurrentState())
					&& !getCurrentState().equals(compareJob.getCurrentState())) {
				// This job's history includes the other's current state but this job has moved on.
				// For example, this job is running with history released, running and the other is
				// released, so this job sorts after it.
				return 1;
			} else if (!historyContainsState(compareJob.getCurrentState())) {
				// The other job's current state never appears in this history, so this job sorts
				// first.
				return -1;
			}
			else {
				// For a terminal state, the end times are compared before the start times.
				if (JadeJobStateUtil.isTerminal(getCurrentState())) {
					if (getEndTime() < compareJob.getEndTime()) {
						return -1;
					} else if (getEndTime() > compareJob.getEndTime()) {
						return 1;
					}
				}

				// Both jobs are in the same state other than released or hold; ties left after any
				// end-time comparison fall to start time, then creation time, then UID.
				if (getStartTime() < compareJob.getStartTime()) {
					return -1;
				} else if (getStartTime() > compareJob.getStartTime()) {
					return 1;
				}

				if (getCreationTime() < compareJob.getCreationTime()) {
					return -1;
				} else if (getCreationTime() > compareJob.getCreationTime()) {
					return 1;
				}

				else {
					return getUID().compareTo(compareJob.getUID());
				}
			}
		}
		else {
			throw new ClassCastException(o.getClass().getName());
		}
	}

	/**
	 * A String argument equal to the UID counts as equal; for another JadeJobInfo the answer is
	 * compareTo == 0, which includes the equal-UID case.
	 */
	public boolean equals(Object obj) {

		if (obj == null) {
			return false;
		}

		if (this == obj) {
			return true;
		}

		if (String.class.isAssignableFrom(obj.getClass())) {
			String compareJobUID = (String) obj;

			if (getUID().equals(compareJobUID)) {
				return true;
			}
		}

		if (JadeJobInfo.class.isAssignableFrom(obj.getClass())) {
			return (compareTo(obj) == 0);
		}

		return false;
	}

	public long getCreationTime() {
		return creationTime;
	}

	/**
	 * Casts each entry to JadeJobState and compares its getState text; a null history gives false.
	 */
	private boolean historyContainsState(String state) {
		List xHistory = getStatesHistory();

		if (xHistory == null) {
			return false;
		}

		Iterator xIter = xHistory.iterator();
		while (xIter.hasNext()) {
			if (state.equals(((JadeJobState) xIter.next()).getState())) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Returns "unknown" for a null or empty history, otherwise the state text of the last entry.
	 */
	public String getCurrentState() {
		List xHistory = getStatesHistory();

		if (xHistory == null || xHistory.isEmpty()) {
			return "unknown";
		}

		JadeJobState xState = (JadeJobState) xHistory.get(xHistory.size() - 1);
		return xState.getState();
	}

	public long getEndTime() {
		return endTime;
	}

	public String getFatalErrorMessage() {
		return fatalErrorMessage;
	}

	public JadeJobDefinition getJobDefinition() {
		return jobDefinition;
	}

	public String getPersistenceFilename() {
		return persistenceFilename;
	}

	public int getProgress() {
		return progress;
	}

	public String getProgressDescription() {
		return progressDescription;
	}

	public long getQueueCounter() {
		return queueCounter;
	}

	public int getReturnCode() {
		return returnCode;
	}

	public long getStartTime() {
		return startTime;
	}

	public List getStatesHistory() {
		return statesHistory;
	}

	public String getUID() {
		return uid;
	}

	/**
	 * Uses only the UID, in line with the UID check that equals and compareTo make first.
	 */
	public int hashCode() {
		return getUID().hashCode();
	}

	/**
	 * Each predicate compares the current state text with one literal; a job with no history
	 * reports "unknown" and so matches none of them.
	 */
	public boolean isAborted() {
		if (getCurrentState() != null) {
			return getCurrentState().equals("aborted");
		}

		return false;
	}

	public boolean isAborting() {
		if (getCurrentState() != null) {
			return getCurrentState().equals("aborted");
		}

		return false;
	}

	public boolean isError() {
		if (getCurrentState() != null) {
			return getCurrentState().equals("error");
		}

		return false;
	}

	public boolean isHold() {
		if (getCurrentState() != null) {
			return getCurrentState().equals("hold");
		}

		return false;
	}

	public boolean isOut() {
		if (getCurrentState() != null) {
			return getCurrentState().equals("out");
		}

		return false;
	}

	public boolean isReleased() {
		if (getCurrentState() != null) {
			return getCurrentState().equals("released");
		}

		return false;
	}

	public boolean isRunning() {
		if (getCurrentState() != null) {
			return getCurrentState().equals("running");
		}

		return false;
	}

	public void setCreationTime(long creationTime) {
		this.creationTime = creationTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public void setFatalErrorMessage(String fatalErrorMessage) {
		this.fatalErrorMessage = fatalErrorMessage;
	}

	public void setJobDefinition(JadeJobDefinition jobDefinition) {
		this.jobDefinition = jobDefinition;
	}

	public void setPersistenceFilename(String filename) {
		persistenceFilename = filename;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public void setProgressDescription(String progressDescription) {
		this.progressDescription = progressDescription;
	}

	public void setQueueCounter(long counter) {
		queueCounter = counter;
	}

	public void setReturnCode(int returnCode) {
		this.returnCode = returnCode;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	/**
	 * Stores the caller's list itself; the predicates and compareTo read whatever that list holds
	 * at call time.
	 */
	public void setStatesHistory(List statesHistory) {
		this.statesHistory = statesHistory;
	}

	public void setUID(String uid) {
		this.uid = uid;
	}

	/**
	 * Builds a multi-line report; times go through DateFormatUtils.ISO_DATETIME_FORMAT, which uses
	 * the default time zone.
	 */
	public String toString() {
		StringBuffer xSb = new StringBuffer();

		xSb.append("************************************************************\n");
		xSb.append("JadeJobInfo\n");
		xSb.append("************************************************************\n");
		xSb.append("UID: " + getUID() + "\n");
		xSb.append("Creation Time: " + DateFormatUtils.ISO_DATETIME_FORMAT.format(getCreationTime()) + "\n");
		xSb.append("Persistence File Name: " + getPersistenceFilename() + "\n");
		xSb.append("Aborting: " + isAborting() + "\n");
		xSb.append("Progress: " + getProgress() + "\n");
		xSb.append("Progress Description: " + getProgressDescription() + "\n");
		xSb.append("Current State: " + getCurrentState() + "\n");
		xSb.append("Return Code: " + getReturnCode() + "\n");
		xSb.append("Fatal Error Message: " + getFatalErrorMessage() + "\n");

		// When a definition is present, its properties and fields are listed one per line as
		// key=value using each value's toString. Its getters replace a null map with an empty one,
		// so the loops run over an empty map instead of failing.
		if (getJobDefinition() == null) {
			xSb.append("Job Definition: null\n");
		} else {
			xSb.append("Job Definition:\n");
			xSb.append("- UID: " + DateFormatUtils.ISO_DATETIME_FORMAT.format(getJobDefinition().getCreationTime())
					+ "\n");
			xSb.append("- System ID: " + getJobDefinition().getSystemID() + "\n");
			xSb.append("- Owner ID: " + getJobDefinition().getOwnerID() + "\n");
			xSb.append("- Description: " + getJobDefinition().getDescription() + "\n");
			xSb.append("- Queue Name: " + getJobDefinition().getQueueName() + "\n");
			xSb.append("- Queue Priority: " + getJobDefinition().getPriority() + "\n");
			xSb.append("- Initially Hold: " + getJobDefinition().isInitiallyHold() + "\n");
			xSb.append("- Runnable Class Name: " + getJobDefinition().getRunnableClassName() + "\n");
			xSb.append("- Runnable Action Name: " + getJobDefinition().getRunnableActionName() + "\n");

			xSb.append("- Runnable Properties:\n");
			Iterator iter = getJobDefinition().getRunnableProperties().entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				xSb.append("  - " + entry.getKey() + "=" + entry.getValue() + "\n");
			}

			xSb.append("- Runnable Fields:\n");
			Iterator iter1 = getJobDefinition().getRunnableFields().entrySet().iterator();
			while (iter1.hasNext()) {
				Map.Entry entry = (Map.Entry) iter1.next();
				xSb.append("  - " + entry.getKey() + "=" + entry.getValue() + "\n");
			}
		}

		return xSb.toString();
	}
}
