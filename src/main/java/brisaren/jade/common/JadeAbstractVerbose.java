/*
 * Base implementation of JadeVerbose that holds per-instance debug and verbose flags, both false
 * at first, and a component name fixed at construction.
 */
package brisaren.jade.common;

/**
 * <p>
 * This class brings you:<br>
 * - a static counter for instances<br>
 * - a component reference from this counter<br>
 * - a verbose setter and getter<br>
 * - a debug setter and getter<br>
 * 
 */
public class JadeAbstractVerbose implements JadeVerbose {
    /**
     * The name of the debug property
     */
    public static final String DEBUG = "debug";
    /**
     * This counter is shared by every subclass, so numbering is global: creating a Foo and then a
     * Bar names them Foo-1 and Bar-2, with full class names.
     */
    private static int instanceCount = 0;
    /**
     * The name of the verbose property
     */
    public static final String VERBOSE = "verbose";
    private String componentName = null;
    private boolean debug = false;
    private boolean verbose = false;

    /**
     * JadeAbstractVerbose constructor
     */
    public JadeAbstractVerbose() {
        super();
        instanceCount++;
        // getClass() returns the runtime subclass, so the name shows the concrete type and not
        // this base class.
        componentName = getClass().getName() + "-" + instanceCount;
    }


    @Override
    public final String getComponentName() {
        return componentName;
    }

    @Override
    public boolean isDebug() {
        return debug;
    }

    @Override
    public final boolean isVerbose() {
        return verbose;
    }

    @Override
    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    @Override
    public final void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }
}
