/*
 * Forwards a JadeMBean to the local service activator after stamping it with a configured
 * destination URI. initialize takes the URI from the "dest" property, invoke copies it into the
 * bean as "jade.fs.parameter.dest" and calls JadeServiceActivator, and shutdown clears it again.
 * While statistics are running, each call is timed under "VFS". An error reported inside a
 * returned bean is raised as an exception, so a normal return means the invocation succeeded.
 */
package brisaren.jade.service.provider.fs;

import brisaren.jade.common.JadeInitializationException;
import brisaren.jade.log.JadeLogger;
import brisaren.jade.service.JadeAbstractTargetAdapter;
import brisaren.jade.service.JadeMBean;
import brisaren.jade.service.exception.JadeRemoteException;
import brisaren.jade.service.exception.JadeServiceActivatorException;
import brisaren.jade.service.exception.JadeServiceLocatorException;
import brisaren.jade.service.provider.JadeServiceActivator;
import brisaren.jade.stat.JadeStatistics;
import brisaren.jade.stat.JadeStatisticsCollect;

import java.io.Serializable;
import java.util.Map;
import java.util.Properties;

public final class JadeExportClient extends JadeAbstractTargetAdapter {
    private static final String DEST = "dest";
    private String destinationUri;

    public JadeExportClient() {
        super();

        this.destinationUri = null;
    }

    public String getDestinationUri() {
        return this.destinationUri;
    }

    @Override
    protected void initialize(final Properties props) throws JadeInitializationException {
        if (props == null) {
            return;
        }

        for (Map.Entry<Object, Object> entry : props.entrySet()) {
            // Keys and values are cast to String, so a Properties object holding other types fails
            // here with ClassCastException. The key match ignores case, and if several spellings
            // of "dest" are present, the one iterated last wins.
            final String name = (String) entry.getKey();
            String value = (String) entry.getValue();
            if (value == null) {
                value = "";
            }

            if (name.equalsIgnoreCase(DEST)) {
                setDestinationUri(value);
            }
        }
    }

    @Override
    public Serializable invoke(final Serializable object) throws JadeServiceActivatorException {
        Serializable reponse = null;

        // The collector is created before the try so the finally block can end it on both the
        // success path and the failure path.
        JadeStatisticsCollect stats = null;
        if (JadeStatistics.isStarted()) {
            stats = new JadeStatisticsCollect("VFS");
        }

        try {
            if (object == null) {
                throw new NullPointerException("No MBean");
            }
            if (!JadeMBean.class.isAssignableFrom(object.getClass())) {
                throw new ClassCastException("Expected " + JadeMBean.class.getName() + " but received "
                        + object.getClass().getName());
            }
            JadeMBean mbean = (JadeMBean) object;

            // The value is whatever initialize or setDestinationUri last stored. It is null if
            // neither has run, or after shutdown.
            mbean.setProperty("jade.fs.parameter.dest", getDestinationUri());
            if (isVerbose()) {
                JadeLogger.info(this, toString() + " - destination URI is: " + getDestinationUri());
            }

            if (isVerbose()) {
                JadeLogger.info(this, toString() + " - invoking target: " + mbean.getTargetClassName() + "...");
            }
            reponse = JadeServiceActivator.getInstance().invoke(mbean);
            // A null response fails here with NullPointerException and is wrapped below. A
            // response that is not a JadeMBean is returned as it is. A JadeMBean flagged as error
            // becomes a JadeRemoteException carrying its error.
            if (JadeMBean.class.isAssignableFrom(reponse.getClass())) {
                mbean = (JadeMBean) reponse;
                if (mbean.isError()) {
                    throw new JadeRemoteException(mbean.getError());
                }
            }
            if (isVerbose()) {
                JadeLogger.info(this, toString() + " - target invoked successfully: " + mbean.getTargetClassName());
            }
        } catch (Exception e) {
            if (isVerbose()) {
                JadeLogger.warn(this, toString() + " - failed to invoke the target (" + e.toString() + ")");
            }
            // A JadeServiceActivatorException passes through unchanged so it is not nested.
            // Everything else, including the null and type checks above, is wrapped.
            if (JadeServiceActivatorException.class.isAssignableFrom(e.getClass())) {
                throw (JadeServiceActivatorException) e;
            } else {
                throw new JadeServiceActivatorException(e);
            }
        } finally {
            if (JadeStatistics.isStarted() && (stats != null)) {
                stats.end();
            }
        }
        return reponse;
    }

    @Override
    public boolean isLocal() throws JadeServiceLocatorException {
        return false;
    }

    public void setDestinationUri(final String destinationUri) {
        this.destinationUri = destinationUri;
    }

    @Override
    public void shutdown() {
        setDestinationUri(null);

        super.shutdown();
    }

    @Override
    public void start() throws JadeInitializationException {
        super.start();
    }
}
