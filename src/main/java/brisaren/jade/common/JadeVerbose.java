/*
 * Contract for components that expose a name and switchable debug and verbose flags.
 */
package brisaren.jade.common;

public interface JadeVerbose {

    public String getComponentName();

    public boolean isDebug();

    public boolean isVerbose();

    public void setDebug(boolean debug);

    public void setVerbose(boolean verbose);

}
