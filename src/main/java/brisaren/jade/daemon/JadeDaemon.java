package brisaren.jade.daemon;

/**
 * A daemon is the Runnable of its own thread, and run() is its main loop.
 */
public interface JadeDaemon extends java.lang.Runnable, brisaren.jade.patterns.JadeService {
    /**
     * Returns the name.
     * 
     * @return String
     */
    String getName();

    /**
     * Main loop
     */
    @Override
    void run();
}
