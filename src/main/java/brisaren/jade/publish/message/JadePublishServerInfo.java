/*
 * Describes a queue server: its name, liveness flag, queue count and list of queue names, each
 * held through plain getters and setters. The name is kept in the instanceName field but is read
 * and written through the server-name accessors.
 */
package brisaren.jade.publish.message;

import java.io.Serializable;
import java.util.List;

/**
 * This class holds information about a queue server.
 * 
 */
public final class JadePublishServerInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean alive = false;
    private String instanceName = null;
    /**
     * Set independently of queueNames; nothing here keeps it equal to the size of that list.
     */
    private int numberOfQueues = 0;
    private List<?> queueNames = null;

    public int getNumberOfQueues() {
        return numberOfQueues;
    }

    public List<?> getQueueNames() {
        return queueNames;
    }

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

    /**
     * Stores the given list reference itself, so later changes to that list show through
     * getQueueNames.
     */
    public void setQueueNames(List<?> queueNames) {
        this.queueNames = queueNames;
    }

    public void setServerName(String serverName) {
        instanceName = serverName;
    }

    /**
     * Prints only the queue count and the list's own string form, or "null" if no list is set. The
     * server name and alive flag are not included.
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("************************************************************\n");
        sb.append("JadePublishServerInfo\n");
        sb.append("************************************************************\n");
        sb.append("Number of Queue : " + getNumberOfQueues() + "\n");
        sb.append("QueueNames : " + getQueueNames() + "\n");
        return sb.toString();
    }
}
