package ch.brisaren.jade.process.businessimpl.models;

import ch.brisaren.jade.process.business.handler.JadeProcessHandler;

/**
 * <p>
 * Objet de transport entre la commande et l'execution complète du process
 * </p>
 */
public class JadeProcess {

    /**
     * Defaults to false, so entities are not executed after an exception unless a caller enables
     * it.
     */
    private boolean executentityOnError = false;

    /**
     * Both references stay null until their setter is called.
     */
    private JadeProcessExecut jadeProcessExecut = null;

    private JadeProcessHandler jadeProcessHandler = null;

    public JadeProcessExecut getJadeProcessExecut() {
        return jadeProcessExecut;
    }

    public JadeProcessHandler getJadeProcessHandler() {
        return jadeProcessHandler;
    }

    public boolean isExecutentityOnError() {
        return executentityOnError;
    }

    /**
     * <p>
     * Indicateur si l'ont doit executer et controler l'execution des entités même si une exception est survenue
     * </p>
     * 
     * @param executentityOnError
     *            default value is false
     */
    public void setExecutentityOnError(boolean executentityOnError) {
        this.executentityOnError = executentityOnError;
    }

    public void setJadeProcessExecut(JadeProcessExecut jadeProcessExecut) {
        this.jadeProcessExecut = jadeProcessExecut;
    }

    public void setJadeProcessHandler(JadeProcessHandler jadeProcessHandler) {
        this.jadeProcessHandler = jadeProcessHandler;
    }

}
