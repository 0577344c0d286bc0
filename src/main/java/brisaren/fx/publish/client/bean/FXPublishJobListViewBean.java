/*
 * Holds the job view beans of one queue in insertion order, with the queue name they belong to;
 * getSize and size both report the list's length.
 */
package brisaren.fx.publish.client.bean;

import brisaren.fx.common.client.bean.FXAbstractBaseListViewBean;

import java.util.LinkedList;
import java.util.List;

public final class FXPublishJobListViewBean extends FXAbstractBaseListViewBean {
    private List<FXPublishJobViewBean> jobs = new LinkedList<FXPublishJobViewBean>();

    private String queueName = "";

    public FXPublishJobListViewBean() {
        super();
    }

    public void addJob(FXPublishJobViewBean job) {
        jobs.add(job);
    }

    /**
     * The index must run from 0 to size() - 1, else the list throws IndexOutOfBoundsException.
     */
    public FXPublishJobViewBean get(int i) {
        return jobs.get(i);
    }

    public String getQueueName() {
        return queueName;
    }

    @Override
    public int getSize() {
        return size();
    }

    /**
     * Keeps the given list itself, not a copy, so later addJob calls append to the caller's list.
     */
    public void setJobList(List<FXPublishJobViewBean> jobList) {
        jobs = jobList;
    }

    public void setQueueName(String queueName) {
        this.queueName = queueName;
    }

    @Override
    public int size() {
        return jobs.size();
    }
}
