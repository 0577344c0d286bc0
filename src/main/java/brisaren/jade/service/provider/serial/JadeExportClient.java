/*
 * Local adapter target that checks that an object can be serialized, then passes it to the
 * process-wide service activator and returns the activator's reply. The serialization test runs
 * first, so an object that cannot be serialized fails here, before the activator sees it. Verbose
 * mode logs each step and the measured size.
 */
package brisaren.jade.service.provider.serial;

import brisaren.jade.client.util.JadeUtil;
import brisaren.jade.common.JadeInitializationException;
import brisaren.jade.log.JadeLogger;
import brisaren.jade.service.JadeAbstractTargetAdapter;
import brisaren.jade.service.exception.JadeServiceActivatorException;
import brisaren.jade.service.exception.JadeServiceLocatorException;
import brisaren.jade.service.provider.JadeServiceActivator;

import java.io.Serializable;
import java.util.Properties;

/**
 * Client local qui teste la sérialisation de l'objet avant d'invoquer le service.
 */
public final class JadeExportClient extends JadeAbstractTargetAdapter {
    @Override
    protected void initialize(Properties properties) throws JadeInitializationException {
        // nop
    }

    @Override
    public Serializable invoke(Serializable object) throws JadeServiceActivatorException {
        try {
            if (isVerbose()) {
                JadeLogger.info(this, toString() + " - invoking service...");
            }
            // test si serializable
            // comportement transparent
            long length = JadeUtil.testSerializable(object);

            if (isVerbose()) {
                JadeLogger.info(this, toString() + " - object size is " + length + " bytes");
            }

            // The original object is handed on; the test above only measures its serialized size.
            Serializable result = JadeServiceActivator.getInstance().invoke(object);

            if (isVerbose()) {
                JadeLogger.info(this, toString() + " - service invoked successfully");
            }

            return result;
        } catch (JadeServiceActivatorException e) {
            if (isVerbose()) {
                JadeLogger.warn(this, toString() + " - failed to invoke service (" + e.toString() + ")");
            }
            // Activator failures are rethrown as they are, so the caller sees their own type.
            throw e;
        } catch (Exception e) {
            if (isVerbose()) {
                JadeLogger.warn(this, toString() + " - failed to invoke service (" + e.toString() + ")");
            }
            // Any other exception, including one raised by the serialization test, is wrapped, so
            // callers see a JadeServiceActivatorException for every checked or runtime failure.
            throw new JadeServiceActivatorException(e);
        }
    }

    @Override
    public boolean isLocal() throws JadeServiceLocatorException {
        return true;
    }
}
