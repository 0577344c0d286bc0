package brisaren.jade.log;

import brisaren.jade.common.Jade;

import java.io.PrintStream;

/**
 * <p> Log service based on the Jade.out stream.
 * <p> Defines the Jade.out log service in jade.xml :
 * <pre>
 * &lt;service name=&quot;brisaren.jade.log.JadeLog&quot;
 *           class=&quot;brisaren.jade.log.JadeLogJadeOut&quot; /&gt;
 * </pre>
 * 
 */
public final class JadeLogJadeOut extends JadeLogPrintStream {

    /**
     * Default constructor.
     */
    public JadeLogJadeOut() {
        super();
    }

    /**
     * @see brisaren.jade.log.JadeLogPrintStream#getPrintStream()
     */
    @Override
    protected PrintStream getPrintStream() {
        // The stream is looked up on every call, so logging follows any change to Jade's out
        // stream. Not through Jade.getInstance(): another thread logging while Jade starts would
        // wait there for the initialization, holding the logger that the initialization needs.
        return Jade.getOut();
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return "Brisaren JADE Jade.out Log";
    }

}
