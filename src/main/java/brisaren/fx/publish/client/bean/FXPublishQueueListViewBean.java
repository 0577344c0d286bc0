/*
 * Gathers queue view beans in the order addQueue is called; getSize delegates to size, which
 * counts them.
 */
package brisaren.fx.publish.client.bean;

import brisaren.fx.common.client.bean.FXAbstractBaseListViewBean;

import java.util.LinkedList;
import java.util.List;

public final class FXPublishQueueListViewBean extends FXAbstractBaseListViewBean {
    private List publishQueues = new LinkedList();

    public FXPublishQueueListViewBean() {
        super();
    }

    public void addQueue(FXPublishQueueViewBean jobQueue) {
        publishQueues.add(jobQueue);
    }

    /**
     * The cast holds because addQueue is the only way into the private list; an index outside 0 to
     * size() - 1 throws IndexOutOfBoundsException.
     */
    public FXPublishQueueViewBean get(int i) {
        return (FXPublishQueueViewBean) publishQueues.get(i);
    }

    @Override
    public int getSize() {
        return size();
    }

    @Override
    public int size() {
        return publishQueues.size();
    }
}
