package brisaren.jade.ged.message;

import java.io.Serializable;

/**
 * This class wraps GED response to user. It can be a URL or an executable command.
 */
public class JadeGedCallDefinition implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Both fields may stay null; toString() handles either being unset.
     */
    private String command = null;
    private JadeGedCallType type = null;

    public final String getCommand() {
        return command;
    }

    public final JadeGedCallType getType() {
        return type;
    }

    public final void setCommand(String command) {
        this.command = command;
    }

    public final void setType(JadeGedCallType type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Without a type, "NONE" is returned even if a command is set.
        if (getType() == null) {
            return "NONE";
        }

        // A type CMD with command "run" gives "CMD: run"; without a command, just "CMD".
        return getType() + (getCommand() != null ? (": " + getCommand()) : "");
    }
}
