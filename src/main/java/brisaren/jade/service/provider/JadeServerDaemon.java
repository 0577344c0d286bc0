package brisaren.jade.service.provider;

import brisaren.jade.common.JadeInitializationException;
import brisaren.jade.common.JadeVerbose;
import brisaren.jade.service.JadeTarget;
import brisaren.jade.service.exception.JadeDisposeServiceException;
import brisaren.jade.service.exception.JadeServiceActivatorException;

/**
 * Classe <b>JadeServerDaemon </b>
 * <p>
 * A Jade service target that can be started, suspended, resumed and stopped.
 * </p>
 */
public interface JadeServerDaemon extends JadeTarget, JadeVerbose {
    /**
     * Lets callers query the daemon state before calling the lifecycle methods below.
     */
    public boolean isAlive();

    public boolean isSuspended();

    /**
     * resume and suspend report failure as JadeServiceActivatorException, while start and stop use
     * their own exception types.
     */
    public void resume() throws JadeServiceActivatorException;

    /**
     * Starts the service.
     * 
     * @throws JadeInitializationException
     */
    public void start() throws JadeInitializationException;

    /**
     * Stops the service.
     * 
     * @throws JadeDisposeServiceException
     *             In the event that the instances can not be disposed.
     */
    public void stop() throws JadeDisposeServiceException;

    public void suspend() throws JadeServiceActivatorException;
}
