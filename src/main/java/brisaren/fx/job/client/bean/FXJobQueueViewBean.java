package brisaren.fx.job.client.bean;

import brisaren.fx.common.client.bean.FXAbstractBaseDetailViewBean;

/**
 * Details of one job queue. The job counters are held as text, so this bean does no arithmetic or
 * range checking on them. Every string starts empty rather than null, and hold starts false.
 */
public final class FXJobQueueViewBean extends FXAbstractBaseDetailViewBean {

    private boolean hold = false;
    /**
     * An unset counter reads as an empty string, not "0", so any code that parses these values
     * must handle "".
     */
    private String maxConcurrentJobs = "";
    private String numberOfFinishedJobs = "";
    private String numberOfRunningJobs = "";
    private String numberOfWaitingJobs = "";
    private String queueName = "";

    /**
     * @return the maxConcurrentJobs
     */
    public String getMaxConcurrentJobs() {
        return maxConcurrentJobs;
    }

    /**
     * @return the numberOfFinishedJobs
     */
    public String getNumberOfFinishedJobs() {
        return numberOfFinishedJobs;
    }

    /**
     * @return the numberOfRunningJobs
     */
    public String getNumberOfRunningJobs() {
        return numberOfRunningJobs;
    }

    /**
     * @return the numberOfWaitingJobs
     */
    public String getNumberOfWaitingJobs() {
        return numberOfWaitingJobs;
    }

    /**
     * @return the queueName
     */
    public String getQueueName() {
        return queueName;
    }

    /**
     * @return the hold
     */
    public boolean isHold() {
        return hold;
    }

    /**
     * @param hold the hold to set
     */
    public void setHold(final boolean hold) {
        this.hold = hold;
    }

    /**
     * @param maxConcurrentJobs the maxConcurrentJobs to set
     */
    public void setMaxConcurrentJobs(final String maxConcurrentJobs) {
        this.maxConcurrentJobs = maxConcurrentJobs;
    }

    /**
     * @param numberOfFinishedJobs the numberOfFinishedJobs to set
     */
    public void setNumberOfFinishedJobs(final String numberOfFinishedJobs) {
        this.numberOfFinishedJobs = numberOfFinishedJobs;
    }

    /**
     * @param numberOfRunningJobs the numberOfRunningJobs to set
     */
    public void setNumberOfRunningJobs(final String numberOfRunningJobs) {
        this.numberOfRunningJobs = numberOfRunningJobs;
    }

    /**
     * @param numberOfWaitingJobs the numberOfWaitingJobs to set
     */
    public void setNumberOfWaitingJobs(final String numberOfWaitingJobs) {
        this.numberOfWaitingJobs = numberOfWaitingJobs;
    }

    /**
     * @param queueName the queueName to set
     */
    public void setQueueName(final String queueName) {
        this.queueName = queueName;
    }

}
