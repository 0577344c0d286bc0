/*
 * Snapshot of one job queue's configuration and load: its name, hold and running flags,
 * thread-creation option, concurrency limit, and counts of waiting, running and finished jobs.
 * Whoever builds the snapshot sets the values; nothing here updates them as jobs move. The total
 * is computed on each call from the three counts.
 */
package brisaren.jade.job.message;

import java.io.Serializable;

public final class JadeJobQueueInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private boolean createThreadsOnStartup = false;
	private boolean hold = false;
	private int maxConcurrentJobs = 0;
	/**
	 * The three counts have no initializer and so start at 0, like maxConcurrentJobs.
	 */
	private int numberOfFinishedJobs;
	private int numberOfRunningJobs;
	private int numberOfWaitingJobs;
	private String queueName = null;
	private boolean running = false;

	public int getMaxConcurrentJobs() {
		return maxConcurrentJobs;
	}

	public int getNumberOfFinishedJobs() {
		return numberOfFinishedJobs;
	}

	public int getNumberOfRunningJobs() {
		return numberOfRunningJobs;
	}

	public int getNumberOfWaitingJobs() {
		return numberOfWaitingJobs;
	}

	public String getQueueName() {
		return queueName;
	}

	/**
	 * Sums the three counts in int arithmetic, e.g. 4 waiting, 2 running and 10 finished give 16.
	 */
	public int getTotalNumberOfJobs() {
		return getNumberOfWaitingJobs() + getNumberOfRunningJobs() + getNumberOfFinishedJobs();
	}

	public boolean isCreateThreadsOnStartup() {
		return createThreadsOnStartup;
	}

	public boolean isHold() {
		return hold;
	}

	public boolean isRunning() {
		return running;
	}

	public void setCreateThreadsOnStartup(boolean createThreadsOnStartup) {
		this.createThreadsOnStartup = createThreadsOnStartup;
	}

	public void setHold(boolean hold) {
		this.hold = hold;
	}

	public void setMaxConcurrentJobs(int maxConcurrentJobs) {
		this.maxConcurrentJobs = maxConcurrentJobs;
	}

	public void setNumberOfFinishedJobs(int numberOfFinishedJobs) {
		this.numberOfFinishedJobs = numberOfFinishedJobs;
	}

	public void setNumberOfRunningJobs(int numberOfRunningJobs) {
		this.numberOfRunningJobs = numberOfRunningJobs;
	}

	public void setNumberOfWaitingJobs(int numberOfWaitingJobs) {
		this.numberOfWaitingJobs = numberOfWaitingJobs;
	}

	/**
	 * Lowercases like JadeJobDefinition.setQueueName, so the two stored names compare equal
	 * regardless of the caller's case; null stays null.
	 */
	public void setQueueName(String queueName) {
		if (queueName != null) {
			queueName = queueName.toLowerCase();
		}
		this.queueName = queueName;
	}

	public void setRunning(boolean running) {
		this.running = running;
	}

	/**
	 * Multi-line report that leaves out the thread-creation flag.
	 */
	public String toString() {
		StringBuffer xSb = new StringBuffer();

		xSb.append("************************************************************\n");
		xSb.append("JadeJobQueueInfo\n");
		xSb.append("************************************************************\n");
		xSb.append("Queue Name: " + getQueueName() + "\n");
		xSb.append("Hold: " + isHold() + "\n");
		xSb.append("Running: " + isRunning() + "\n");
		xSb.append("Total Number of Jobs: " + getTotalNumberOfJobs() + "\n");
		xSb.append("Max Number of Concurrent Jobs: " + getMaxConcurrentJobs() + "\n");
		xSb.append("Number of Waiting Jobs: " + getNumberOfWaitingJobs() + "\n");
		xSb.append("Number of Running Jobs: " + getNumberOfRunningJobs() + "\n");
		xSb.append("Number of Finished Jobs: " + getNumberOfFinishedJobs() + "\n");

		return xSb.toString();
	}
}
