package brisaren.jade.common;

/**
 * This class represents a <code>Thread</code> that is used via the
 * <code>Runnable</code> interface. This class allows to keep internal access
 * to the Runnable to which it is associated.
 *
 * @see java.lang.Runnable
 */
public class JadeRunnableThread extends Thread {

    /**
     * @param target java.lang.Runnable
     */
    public JadeRunnableThread(Runnable target) {
        // The target is kept here as well because Thread gives no public access to its own target.
        super(target);
        runnable = target;
        return;
    }

    /**
     * @param target java.lang.Runnable
     * @param name java.lang.String
     */
    public JadeRunnableThread(Runnable target, String name) {
        super(target, name);
        runnable = target;
        return;
    }

    /**
     * @param name java.lang.String
     */
    public JadeRunnableThread(String name) {
        // No target: getRunnable returns null until setRunnable is called.
        super(name);
        return;
    }

    /**
     * The <code>Runnable</code> that is activated by this class when the
     * <code>Thread</code> is started via the <code>start()</code> method
     */
    private Runnable runnable = null;

    /**
     * Get the <code>Runnable</code> that acts as the task executed by this
     * thread.
     *
     * @return The <code>Runnable</code> that will be executed by this thread
     * @see Thread#run
     * @see Thread#start
     */
    public final Runnable getRunnable() {
        return runnable;
    }

    /**
     * Set the <code>Runnable</code> interface. This method is used to change
     * the <code>Runnable</code> kept by this <code>Thread</code>.
     *
     * @param r The new Runnable for this Thread
     * @see Thread#run
     * @see Thread#start
     */
    public final void setRunnable(Runnable r) {
        // Only the stored reference changes. run still executes the target given to the Thread
        // constructor.
        runnable = r;
    }

}
