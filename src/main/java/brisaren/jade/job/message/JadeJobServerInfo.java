/*
 * Serializable snapshot of a job server: whether it is alive, its name, and its queue count and
 * queue names. The count and the name list are set separately, so nothing keeps numberOfQueues
 * equal to the size of the list.
 */
package brisaren.jade.job.message;

import java.io.Serializable;
import java.util.List;

public final class JadeJobServerInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private boolean alive = false;
	private String instanceName = null;
	private int numberOfQueues = 0;
	private List queueNames = null;

	public int getNumberOfQueues() {
		return numberOfQueues;
	}

	public List getQueueNames() {
		return queueNames;
	}

	/**
	 * Reads the instanceName field that setServerName writes.
	 */
	public String getServerName() {
		return instanceName;
	}

	public boolean isAlive() {
		return alive;
	}

	public void setAlive(boolean pAlive) {
		alive = pAlive;
	}

	public void setNumberOfQueues(int numberOfQueues) {
		this.numberOfQueues = numberOfQueues;
	}

	public void setQueueNames(List queueNames) {
		this.queueNames = queueNames;
	}

	public void setServerName(String serverName) {
		instanceName = serverName;
	}

	/**
	 * Reports only the queue count and the list; a list that was never set prints as "null".
	 */
	public String toString() {
		StringBuffer xSb = new StringBuffer();

		xSb.append("************************************************************\n");
		xSb.append("JadeJobServerInfo\n");
		xSb.append("************************************************************\n");
		xSb.append("Number of Queue : " + getNumberOfQueues() + "\n");
		xSb.append("QueueNames : " + getQueueNames() + "\n");

		return xSb.toString();
	}
}
