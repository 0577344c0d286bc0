/*
 * Declares an id-bearing, session-bound entity with a new flag and the last change's date, time
 * and user.
 */
package brisaren.globall.api;

public interface BIEntity {
    public String getId();

    public BISession getISession();

    public String getLastModifiedDate();

    public String getLastModifiedTime();

    public String getLastModifiedUser();

    public boolean isNew();

    public void setISession(BISession session);
}
