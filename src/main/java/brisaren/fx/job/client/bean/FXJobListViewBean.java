package brisaren.fx.job.client.bean;

import brisaren.fx.common.client.bean.FXAbstractBaseListViewBean;

import java.util.LinkedList;
import java.util.List;

/**
 * Holds the job view beans shown for one queue. size() and getSize() both report the number of
 * jobs in the backing list.
 */
public final class FXJobListViewBean extends FXAbstractBaseListViewBean {

    /**
     * Starts empty, so size() is 0 until a job is added or the list is replaced.
     */
    private List<FXJobViewBean> jobs = new LinkedList<FXJobViewBean>();
    private String queueName = "";

    /**
     * Ajoute un job à cette liste.
     * 
     * @param job A ajouter.
     */
    public void addJob(final FXJobViewBean job) {
        jobs.add(job);
    }

    /**
     * Retourne le job avec l'index spécifié.
     * 
     * @param i Index d'un job.
     * 
     * @return Un job.
     */
    public FXJobViewBean get(final int i) {
        // The index must be from 0 to size() - 1, or List.get throws IndexOutOfBoundsException.
        return jobs.get(i);
    }

    /**
     * @return the queueName
     */
    public String getQueueName() {
        return queueName;
    }

    /**
     * Alias de {@link #size()}.
     * 
     * @see java.util.List#size()
     * @see #size()
     */
    @Override
    public int getSize() {
        return size();
    }

    /**
     * Remplace la liste de jobs.
     * 
     * @param jobList Nouvelle liste de jobs.
     */
    public void setJobList(final List<FXJobViewBean> jobList) {
        // Keeps the given list itself, not a copy, so later changes by the caller show here. Pass
        // a non-null list, or size() and get() throw NullPointerException.
        jobs = jobList;
    }

    /**
     * @param queueName the queueName to set
     */
    public void setQueueName(final String queueName) {
        this.queueName = queueName;
    }

    /**
     * Alias de {@link #getSize()}.
     * 
     * @return La taille de la collection sous-jascente.
     * 
     * @see java.util.Collection#size()
     * @see #getSize()
     */
    @Override
    public int size() {
        return jobs.size();
    }
}
