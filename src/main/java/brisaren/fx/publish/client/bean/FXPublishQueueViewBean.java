/*
 * Holds one queue's display state: its name, the hold flag and the job counts. The counts are
 * text, filled by the handler's copy through Integer.toString, and stay empty strings until set,
 * while hold starts false.
 */
package brisaren.fx.publish.client.bean;

import brisaren.fx.common.client.bean.FXAbstractBaseDetailViewBean;

public final class FXPublishQueueViewBean extends FXAbstractBaseDetailViewBean {
    private boolean hold = false;

    /**
     * Kept as String so the page prints them directly; each setter accepts any text, numeric or
     * not.
     */
    private String maxConcurrentJobs = "";

    private String numberOfFinishedJobs = "";

    private String numberOfRunningJobs = "";

    private String numberOfWaitingJobs = "";

    /**
     * Defaults to empty text rather than null, so a bean that was never filled still yields a
     * usable name.
     */
    private String queueName = "";

    public FXPublishQueueViewBean() {
        super();
    }

    public String getMaxConcurrentJobs() {
        return maxConcurrentJobs;
    }

    public String getNumberOfFinishedJobs() {
        return numberOfFinishedJobs;
    }

    public String getNumberOfRunningJobs() {
        return numberOfRunningJobs;
    }

    public String getNumberOfWaitingJobs() {
        return numberOfWaitingJobs;
    }

    public String getQueueName() {
        return queueName;
    }

    public boolean isHold() {
        return hold;
    }

    public void setHold(boolean hold) {
        this.hold = hold;
    }

    public void setMaxConcurrentJobs(String maxConcurrentJobs) {
        this.maxConcurrentJobs = maxConcurrentJobs;
    }

    public void setNumberOfFinishedJobs(String numberOfFinishedJobs) {
        this.numberOfFinishedJobs = numberOfFinishedJobs;
    }

    public void setNumberOfRunningJobs(String numberOfRunningJobs) {
        this.numberOfRunningJobs = numberOfRunningJobs;
    }

    public void setNumberOfWaitingJobs(String numberOfWaitingJobs) {
        this.numberOfWaitingJobs = numberOfWaitingJobs;
    }

    public void setQueueName(String queueName) {
        this.queueName = queueName;
    }
}
