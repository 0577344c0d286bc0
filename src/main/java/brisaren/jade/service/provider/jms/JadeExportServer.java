/*
 * Hands each received payload to the JadeServiceActivator singleton and returns its result, which
 * the inherited onMessage sends back over JMS. initializeChild adds nothing to what the parent
 * reads, and isLocal always reports false.
 */
package brisaren.jade.service.provider.jms;

import brisaren.jade.common.JadeInitializationException;
import brisaren.jade.log.JadeLogger;
import brisaren.jade.service.exception.JadeServiceActivatorException;
import brisaren.jade.service.exception.JadeServiceLocatorException;
import brisaren.jade.service.provider.JadeServiceActivator;

import java.io.Serializable;
import java.util.Properties;

/**
 * Serveur de traitement des appels JMS. Cette classe se contente d'invoquer l'activator JADE et de passer en argument
 * l'objet sérializable reçu.
 */
public final class JadeExportServer extends JadeAbstractExportServer {

    /**
     * @see JadeAbstractExportServer#initializeChild(Properties)
     */
    @Override
    protected void initializeChild(Properties properties) throws JadeInitializationException {
    }

    /**
     * @see brisaren.jade.service.provider.jms.JadeAbstractExportServer#invoke(java.io.Serializable)
     */
    @Override
    public Serializable invoke(Serializable object) throws JadeServiceActivatorException {
        // Activator failures are logged when verbose and rethrown unchanged; onMessage then turns
        // them into a JadeMBean carrying the exception text.
        try {
            if (isVerbose()) {
                JadeLogger.info(this, "invoking service...");
            }

            // The payload is passed exactly as received, with no unwrapping or checks.
            Serializable result = JadeServiceActivator.getInstance().invoke(object);

            if (isVerbose()) {
                JadeLogger.info(this, "service invoked successfully");
            }

            return result;
        } catch (JadeServiceActivatorException e) {
            if (isVerbose()) {
                JadeLogger.warn(this, "failed to invoke service (" + e.toString() + ")");
            }

            throw e;
        }
    }

    /**
     * Cette méthode retourne toujours "false".
     * 
     * @see brisaren.jade.service.provider.JadeServiceFactory#isLocal()
     */
    @Override
    public boolean isLocal() throws JadeServiceLocatorException {
        return false;
    }
}
