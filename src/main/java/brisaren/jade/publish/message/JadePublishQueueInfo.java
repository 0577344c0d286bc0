/*
 * Holds a serializable snapshot of one queue: its name, hold and running flags, the startup-thread
 * setting, the concurrency limit and the counts of waiting, running and finished jobs. The total
 * is not stored; it is worked out from the three counts on each call. The count getters and the
 * total are synchronized on the instance. toString renders these values as a labelled multi-line
 * report.
 */
package brisaren.jade.publish.message;

import java.io.Serializable;

/**
 * This class describes a queue instance.
 * 
 */
public final class JadePublishQueueInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean createThreadsOnStartup = false;
    private boolean hold = false;
    /**
     * Defaults to 0. This class only stores and reports the limit and never checks the running
     * count against it.
     */
    private int maxConcurrentJobs = 0;
    /**
     * The three job counts have no initializer and so start at 0. Their setters accept any int,
     * including negative values.
     */
    private int numberOfFinishedJobs;
    private int numberOfRunningJobs;
    private int numberOfWaitingJobs;
    private String queueName = null;
    private boolean running = false;

    public int getMaxConcurrentJobs() {
        return maxConcurrentJobs;
    }

    public synchronized int getNumberOfFinishedJobs() {
        return numberOfFinishedJobs;
    }

    public synchronized int getNumberOfRunningJobs() {
        return numberOfRunningJobs;
    }

    public synchronized int getNumberOfWaitingJobs() {
        return numberOfWaitingJobs;
    }

    public String getQueueName() {
        return queueName;
    }

    /**
     * Adds the three counts, so 3 waiting, 2 running and 10 finished give 15. The nested
     * synchronized getters re-enter the monitor this method already holds, which Java allows.
     */
    public synchronized int getTotalNumberOfJobs() {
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

    /**
     * The parameter name differs, but the value sets the finished count that toString labels
     * "Terminate".
     */
    public void setNumberOfFinishedJobs(int numberOfTerminateJobs) {
        numberOfFinishedJobs = numberOfTerminateJobs;
    }

    public void setNumberOfRunningJobs(int numberOfRunningJobs) {
        this.numberOfRunningJobs = numberOfRunningJobs;
    }

    public void setNumberOfWaitingJobs(int numberOfWaitingJobs) {
        this.numberOfWaitingJobs = numberOfWaitingJobs;
    }

    /**
     * A null name stays null. Other names are lower-cased with the default locale, so "PrintQ" is
     * stored as "printq".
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
     * Shows the derived total under "Nb of Jobs". The startup-thread flag is left out of the
     * report.
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("************************************************************\n");
        sb.append("JadePublishQueueInfo\n");
        sb.append("************************************************************\n");
        sb.append("Queue Name : " + getQueueName() + "\n");
        sb.append("Queue isHold : " + isHold() + "\n");
        sb.append("Queue isRunning : " + isRunning() + "\n");
        sb.append("Nb of Jobs  : " + getTotalNumberOfJobs() + "\n");
        sb.append("Max Nb of Concurent Jobs  : " + getMaxConcurrentJobs() + "\n");
        sb.append("Nb of Terminate Jobs  : " + getNumberOfFinishedJobs() + "\n");
        sb.append("Nb of Running Jobs  : " + getNumberOfRunningJobs() + "\n");
        sb.append("Nb of Waiting Jobs  : " + getNumberOfWaitingJobs() + "\n");
        return sb.toString();
    }
}
