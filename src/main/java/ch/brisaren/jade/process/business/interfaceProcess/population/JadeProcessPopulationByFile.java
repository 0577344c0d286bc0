package ch.brisaren.jade.process.business.interfaceProcess.population;

/**
 * Use this class if your population is in a file
 */
public abstract class JadeProcessPopulationByFile implements JadeProcessPopulationInterface {

    /**
     * The file name accessors are left abstract, and so are the population methods inherited from
     * the interface.
     */
    public abstract String getFileName();

    public abstract void setFileName(String fileName);
}
