package brisaren.jade.log;

import java.io.PrintStream;

/**
 * <p>A log stream for logging through the java System.out stream.</p>
 *
 * <br>Defines the System.out log service in jade.xml :
 * <pre>
 * &lt;service name=&quot;brisaren.jade.log.JadeLog&quot;
 *           class=&quot;brisaren.jade.log.JadeLogSystemOut&quot; /&gt;
 * </pre>
 * 
 */
public final class JadeLogSystemOut extends JadeLogPrintStream {

    /**
     * Constructeur par défaut.
     */
    public JadeLogSystemOut() {
        super();
    }

    /**
     * @see brisaren.jade.log.JadeLogPrintStream#getPrintStream()
     */
    @Override
    protected PrintStream getPrintStream() {
        // System.out is read on each call, so a System.setOut redirection applies to the very next
        // entry.
        return System.out;
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return "Brisaren JADE System.out Log";
    }
}
