package ch.brisaren.jade.process.business.interfaceProcess.population;

/**
 * Neither hook declares checked exceptions, so only unchecked ones can escape.
 */
public interface JadeProcessPopulationDelete {

    /**
     * Method will run before delete BD BIT from the table
     */
    public void beforeDelete();

    /**
     * Method will run after delete BD BIT from the table
     */
    public void afterDelete();
}
