/*
 * Serializable snapshot of a print server's status: a name and whether it is running, both set by
 * whoever builds it and read back through getters. It starts as not alive with no name.
 */
package brisaren.jade.print.message;

import java.io.Serializable;

public class JadePrintServerInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean alive = false;
    private String instanceName = null;

    /**
     * Returns the value stored by setServerName, or null until that setter is called.
     */
    public final String getServerName() {
        return instanceName;
    }

    /**
     * @return Returns the alive.
     */
    public final boolean isAlive() {
        return alive;
    }

    /**
     * @param pAlive The alive to set.
     */
    public final void setAlive(boolean pAlive) {
        alive = pAlive;
    }

    public final void setServerName(String serverName) {
        instanceName = serverName;
    }

    @Override
    public String toString() {
        StringBuffer xSb = new StringBuffer();
        xSb.append("************************************************************\n");
        xSb.append("JadePrintServerInfo\n");
        xSb.append("************************************************************\n");
        
        return xSb.toString();
    }

}
