/*
 * Server-side daemon whose lifecycle consists only of registering with
 * JadeVerboseComponentsService in start() and unregistering in shutdown(), while invoke() passes
 * each request to the JadeServiceActivator singleton. Holding no connection of its own, it always
 * reports alive, local and not suspended, and stop(), suspend() and resume() have nothing to do.
 * Its invoke() differs from JadeExportClient's in which exceptions it catches.
 */
package brisaren.jade.service.provider.local;

import brisaren.jade.common.JadeInitializationException;
import brisaren.jade.common.JadeVerboseComponentsService;
import brisaren.jade.service.exception.JadeDisposeServiceException;
import brisaren.jade.service.exception.JadeServiceActivatorException;
import brisaren.jade.service.exception.JadeServiceLocatorException;
import brisaren.jade.service.provider.JadeServerDaemon;
import brisaren.jade.service.provider.JadeServiceActivator;

import java.io.Serializable;
import java.util.Properties;

public final class JadeExportServer extends brisaren.jade.service.JadeAbstractTargetAdapter implements JadeServerDaemon {

    /**
     * No configuration is read.
     */
    @Override
    protected void initialize(Properties properties) throws JadeInitializationException {
    }

    @Override
    public Serializable invoke(Serializable request) throws JadeServiceActivatorException {
	// Only JadeServiceActivatorException is caught, logged in verbose mode and rethrown; any
	// unchecked exception from the activator passes through without logging or wrapping.
	try {
	    if (isVerbose()) {
		brisaren.jade.log.JadeLogger.info(this, toString() + " - invoking service...");
	    }
	    Serializable response = JadeServiceActivator.getInstance().invoke(request);

	    if (isVerbose()) {
		brisaren.jade.log.JadeLogger.info(this, toString() + " - service invoked successfully");
	    }
	    return response;
	} catch (JadeServiceActivatorException e) {
	    JadeServiceActivatorException ex = e;

	    if (isVerbose()) {
		brisaren.jade.log.JadeLogger.warn(this, toString() + " - failed to invoke service (" + e.toString() + ")");
	    }
	    throw ex;
	}
    }

    /**
     * Always return <b>true</b>.
     * 
     * @return <b>true</b>
     * 
     * @see brisaren.jade.service.provider.JadeServerDaemon
     */
    @Override
    public boolean isAlive() {
	return true;
    }

    /**
     * Always return <b>true</b>.
     * 
     * @return <b>true</b>
     * 
     * @see brisaren.jade.service.provider.JadeServerDaemon
     */
    @Override
    public boolean isLocal() throws JadeServiceLocatorException {
	return true;
    }

    /**
     * Always return <b>false</b>.
     * 
     * @return <b>false</b>
     * 
     * @see brisaren.jade.service.provider.JadeServerDaemon
     */
    @Override
    public boolean isSuspended() {
	return false;
    }

    /**
     * Do nothing
     * 
     * @see brisaren.jade.service.provider.JadeServerDaemon
     */
    @Override
    public void resume() throws JadeServiceActivatorException {
    }

    /**
     * @see brisaren.jade.service.provider.JadeServerDaemon
     */
    @Override
    public void shutdown() {
	// Undoes the registration made in start(); stop() does not call this, so a stopped server
	// stays registered until shutdown().
	JadeVerboseComponentsService.getInstance().unregisterComponent(this);
    }

    /**
     * @see brisaren.jade.service.provider.JadeServerDaemon
     */
    @Override
    public void start() throws JadeInitializationException {
	// Registration is the only start-up work, and calling start() is what makes the component
	// known to the verbose-components service.
	JadeVerboseComponentsService.getInstance().registerComponent(this);
    }

    /**
     * Do nothing
     * 
     * @see brisaren.jade.service.provider.JadeServerDaemon
     */
    @Override
    public void stop() throws JadeDisposeServiceException {
    }

    /**
     * Do nothing
     * 
     * @see brisaren.jade.service.provider.JadeServerDaemon
     */
    @Override
    public void suspend() throws JadeServiceActivatorException {
    }
}
