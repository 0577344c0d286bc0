package brisaren.jade.service;

import brisaren.jade.common.JadeVerbose;
import brisaren.jade.service.exception.JadeServiceActivatorException;
import brisaren.jade.service.exception.JadeServiceLocatorException;

import java.io.Serializable;
import java.util.Properties;

/**
 * Cible d'un appel de service: reçoit un message (normalement un {@link JadeMBean}) et rend la réponse.
 */
public interface JadeTarget extends JadeVerbose {

    /**
     * @return les propriétés de configuration de la cible
     */
    Properties getProperties();

    /**
     * Invoque la cible.
     * 
     * @param object
     *            le message
     * @return la réponse
     * @throws JadeServiceActivatorException
     *             si l'appel a échoué
     */
    Serializable invoke(Serializable object) throws JadeServiceActivatorException;

    /**
     * @return vrai si la cible s'exécute dans la JVM de l'appelant
     * @throws JadeServiceLocatorException
     *             si la cible réelle ne peut pas être trouvée
     */
    boolean isLocal() throws JadeServiceLocatorException;
}
