package ch.brisaren.jade.process.business.interfaceProcess.entity;

/**
 * lock and unLock declare no checked exceptions; only unchecked ones can escape.
 */
public interface JadeProcessEntityLockable {
    /**
     * This method will be run before the run method
     */
    void lock();

    /**
     * This method will be run after the run method
     */
    void unLock();
}
