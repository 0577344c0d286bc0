package brisaren.fx.job.client.bean;

import brisaren.fx.common.client.bean.FXAbstractBaseListViewBean;

import java.util.LinkedList;
import java.util.List;

public final class FXJobQueueListViewBean extends FXAbstractBaseListViewBean {

    /**
     * The list is raw, but addQueue only adds FXJobQueueViewBean instances, which is what lets the
     * cast in get succeed.
     */
    private List jobQueues = new LinkedList();

    /**
     * Ajout une queue à cette liste.
     * 
     * @param jobQueue Une queue à ajouter.
     */
    public void addQueue(final FXJobQueueViewBean jobQueue) {
        jobQueues.add(jobQueue);
    }

    /**
     * Alias de {@link #size()}.
     * 
     * @return La taille de la collection sous-jascente.
     * 
     * @see java.util.Collection#size()
     * @see #size()
     */
    @Override
    public int getSize() {
        return size();
    }

    /**
     * Retourne la queue avec l'index spécifié.
     * 
     * @param i Index d'une queue.
     * 
     * @return Une queue.
     */
    public FXJobQueueViewBean get(final int i) {
        // The index must be from 0 to size() - 1, or List.get throws IndexOutOfBoundsException.
        return (FXJobQueueViewBean) jobQueues.get(i);
    }

    /**
     * Alias de {@link #getSize()}.
     * 
     * @see java.util.List#size()
     * @see #size()
     */
    @Override
    public int size() {
        return jobQueues.size();
    }

}
