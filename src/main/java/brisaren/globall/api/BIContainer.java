/*
 * Declares an indexed, session-bound collection of BIEntity items that is filled by find and
 * guarded by a read-right check.
 */
package brisaren.globall.api;

public interface BIContainer {
    public void clear();

    public void find() throws Exception;

    /**
     * getCount declares Exception, but size does not.
     */
    public int getCount() throws Exception;

    public BIEntity getEntity(int index);

    public BISession getISession();

    public boolean hasRightRead();

    public boolean isEmpty();

    public void setISession(BISession session);

    public int size();
}
