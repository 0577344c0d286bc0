/*
 * Local client target that hands each request straight to the JadeServiceActivator singleton in
 * the same JVM, so nothing needs initializing and isLocal() always returns true.
 */
package brisaren.jade.service.provider.local;

import brisaren.jade.common.JadeInitializationException;
import brisaren.jade.service.JadeAbstractTargetAdapter;
import brisaren.jade.service.exception.JadeServiceActivatorException;
import brisaren.jade.service.exception.JadeServiceLocatorException;
import brisaren.jade.service.provider.JadeServiceActivator;

import java.io.Serializable;
import java.util.Properties;

public final class JadeExportClient extends JadeAbstractTargetAdapter {

    /**
     * No configuration is read; the activator is reached directly.
     */
    @Override
    protected void initialize(Properties properties) throws JadeInitializationException {
    }

    @Override
    public Serializable invoke(final Serializable request) throws JadeServiceActivatorException {
	// Activator failures are rethrown unchanged, while any other exception, runtime ones included,
	// is wrapped in JadeServiceActivatorException; both are logged only in verbose mode.
	try {
	    if (isVerbose()) {
		brisaren.jade.log.JadeLogger.info(this, toString() + " - invoking service...");
	    }

	    final Serializable response = JadeServiceActivator.getInstance().invoke(request);

	    if (isVerbose()) {
		brisaren.jade.log.JadeLogger.info(this, toString() + " - service invoked successfully");
	    }

	    return response;
	} catch (final JadeServiceActivatorException e) {
	    if (isVerbose()) {
		brisaren.jade.log.JadeLogger.warn(this, toString() + " - failed to invoke service (" + e.toString() + ")");
	    }
	    throw e;
	} catch (final Exception e) {
	    if (isVerbose()) {
		brisaren.jade.log.JadeLogger.warn(this, toString() + " - failed to invoke service (" + e.toString() + ")");
	    }
	    throw new JadeServiceActivatorException(e);
	}
    }

    /**
     * Always return <b>true</b>.
     * 
     * @return <b>true</b>
     */
    @Override
    public boolean isLocal() throws JadeServiceLocatorException {
	return true;
    }

}
