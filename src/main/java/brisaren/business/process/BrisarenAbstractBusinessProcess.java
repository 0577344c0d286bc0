/*
 * Base type for business processes; a subclass only supplies the name that identifies its process.
 */
package brisaren.business.process;

/**
 * Processus métier, désigné par son nom dans les exceptions de brisaren.business.process.exception.
 */
public abstract class BrisarenAbstractBusinessProcess {

    public abstract String getProcessName();
}
