package brisaren.jade.patterns;

import brisaren.jade.common.JadeInitializationException;

/**
 * <p>
 * Interface de d&eacute;marrage du service.
 * </p>
 */
public interface JadeServiceStart {
    /**
     * D&eacute;marage d'un service
     * 
     * @throws JadeInitializationException
     *             exception in case of error
     */
    void start() throws JadeInitializationException;

}
