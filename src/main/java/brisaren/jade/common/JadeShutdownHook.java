package brisaren.jade.common;

/**
 * Shutdown hook closing the JADE Runtime Environment.
 */
public class JadeShutdownHook extends Thread {
/**
 * JadeShutdownHook constructor comment.
 */
public JadeShutdownHook() {
	super();
}
/**
 * Exit the JADE Runtime Environment.
 */
public void run() 
{
    System.out.println(" ===== JADE Shutdown Hook: closing JADE Runtime Environment =====");

    // Exit code 0 is passed whatever triggered the shutdown. The closing message prints only if
    // exit returns.
    Jade.getInstance().exit(0);
    
    System.out.println(" ===== JADE Shutdown Hook: JADE Runtime Environment closed =====");
}
}
