/*
 * Forwards each received payload to another target, looked up by name through the
 * JadeClientServiceLocator, instead of invoking a local service. The name comes from the
 * target.adapter property, read in initializeChild during the parent's initialize, so invoke and
 * isLocal depend on that having run first. The target's result travels back through the inherited
 * onMessage.
 */
package brisaren.jade.service.provider.jms;

import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.common.JadeInitializationException;
import brisaren.jade.log.JadeLogger;
import brisaren.jade.service.JadeTarget;
import brisaren.jade.service.exception.JadeServiceActivatorException;
import brisaren.jade.service.exception.JadeServiceLocatorException;
import brisaren.jade.service.provider.JadeClientServiceLocator;

import java.io.Serializable;
import java.util.Properties;

/**
 * Serveur de transfert des appels JMS vers un autre container.
 */
public final class JadeExportServerProxy extends JadeAbstractExportServer {
    private static final String TARGET_ADAPTER = "target.adapter";

    /**
     * Null until initializeChild runs, and stays null when the property is absent.
     */
    private String targetAdapter = null;

    /**
     * Returns the targetAdapter.
     * 
     * @return String
     */
    public String getTargetAdapter() {
        return targetAdapter;
    }

    /**
     * @see JadeAbstractExportServer#initializeChild(Properties)
     */
    @Override
    protected void initializeChild(Properties properties) throws JadeInitializationException {
        setTargetAdapter(properties.getProperty(TARGET_ADAPTER));
    }

    /**
     * @see brisaren.jade.service.provider.jms.JadeAbstractExportServer#invoke(java.io.Serializable)
     */
    @Override
    public Serializable invoke(Serializable object) throws JadeServiceActivatorException {
        try {
            // An empty or missing name skips forwarding and falls through to return null, which
            // onMessage then sends as the answer.
            if (!JadeStringUtil.isEmpty(getTargetAdapter())) {
                JadeTarget target = JadeClientServiceLocator.getInstance().getTarget(getTargetAdapter());

                if (target == null) {
                    // This exception is caught just below and wrapped again, so the caller sees it
                    // as the cause of another JadeServiceActivatorException.
                    throw new JadeServiceActivatorException("Target adapter '" + getTargetAdapter() + "' not found");
                }

                if (isVerbose()) {
                    JadeLogger.info(this, "Invoking target adapter: " + getTargetAdapter());
                }

                Serializable result = target.invoke(object);

                if (isVerbose()) {
                    JadeLogger.info(this, "Target adapter invoked successfully: " + getTargetAdapter());
                }

                return result;
            } else {
                if (isVerbose()) {
                    JadeLogger.warn(this, "No target adapter to invoke");
                }
            }
        } catch (Exception e) {
            if (isVerbose()) {
                JadeLogger.warn(this, "failed to invoke target adapter (" + e.toString() + ")");
            }

            // Every failure, including errors thrown by the target itself, becomes an activator
            // exception, which onMessage reports by its text.
            throw new JadeServiceActivatorException(e);
        }

        return null;
    }

    /**
     * @see brisaren.jade.service.provider.JadeServiceFactory#isLocal()
     */
    @Override
    public boolean isLocal() throws JadeServiceLocatorException {
        // Looks the target up afresh on each call and reports that target's own locality.
        return JadeClientServiceLocator.getInstance().getTarget(getTargetAdapter()).isLocal();
    }

    /**
     * Sets the targetAdapter.
     * 
     * @param targetAdapter
     *            The targetAdapter to set
     */
    protected void setTargetAdapter(String targetAdapter) {
        this.targetAdapter = targetAdapter;
    }
}
