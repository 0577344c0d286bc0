package brisaren.jade.ged.message;

import java.io.Serializable;

/**
 * This class wraps a call type to the GED.
 * <p>
 * 
 * Actually, only INFO, CMD and URL are implemented.
 */
public final class JadeGedCallType implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * This call type creates a command line executable call.
     */
    public static final JadeGedCallType CMD = new JadeGedCallType("CMD");

    /**
     * This call type sends informations message to GED.
     */
    public static final JadeGedCallType INFO = new JadeGedCallType("INFO");

    /**
     * This call type creates a URL call.
     */
    public static final JadeGedCallType URL = new JadeGedCallType("URL");

    private String type;

    /**
     * Private, so only CMD, INFO and URL are created here. Deserialization still creates new
     * objects, and no equals() is defined, so compare such values by toString().
     */
    private JadeGedCallType(String type) {
        super();

        this.type = type;
    }

    @Override
    public String toString() {
        // The name given at construction, e.g. "CMD".
        return type;
    }
}
