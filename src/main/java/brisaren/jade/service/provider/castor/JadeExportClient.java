/*
 * Checks that a JadeMBean survives XML conversion in the same process before passing it to the
 * local service activator. invoke checks the argument type, marshals the bean to XML with
 * JadeCastorUtil, unmarshals that XML back, and then calls the JadeServiceActivator singleton.
 * Every failure leaves the method as a JadeServiceActivatorException. isLocal reports true, and
 * initialize reads no properties.
 */
package brisaren.jade.service.provider.castor;

import brisaren.jade.client.xml.JadeCastorUtil;
import brisaren.jade.common.JadeInitializationException;
import brisaren.jade.log.JadeLogger;
import brisaren.jade.service.JadeAbstractTargetAdapter;
import brisaren.jade.service.JadeMBean;
import brisaren.jade.service.exception.JadeServiceActivatorException;
import brisaren.jade.service.exception.JadeServiceLocatorException;
import brisaren.jade.service.provider.JadeServiceActivator;

import java.io.Serializable;
import java.util.Properties;

public final class JadeExportClient extends JadeAbstractTargetAdapter {
    public JadeExportClient() {
        super();
    }

    @Override
    protected void initialize(final Properties props) throws JadeInitializationException {
    }

    @Override
    public Serializable invoke(final Serializable object) throws JadeServiceActivatorException {
        Serializable reponse = null;
        try {
            // A null argument fails here with NullPointerException from getClass. That exception
            // and the type-check exception thrown below are both caught by the catch block and
            // wrapped again, so callers always get a JadeServiceActivatorException whose cause is
            // the original.
            if (!JadeMBean.class.isAssignableFrom(object.getClass())) {
                throw new JadeServiceActivatorException("Wrong object type (expected=JadeMBean): " + object.getClass());
            }
            JadeMBean mbean = (JadeMBean) object;

            if (isVerbose()) {
                JadeLogger.info(this, toString() + " - converting bean to XML...");
            }
            // Any marshall or unmarshall failure ends the call before the service is reached.
            String xml = JadeCastorUtil.marshall(mbean);
            if (isVerbose()) {
                JadeLogger.info(this, toString() + " - XML: " + xml);
            }

            if (isVerbose()) {
                JadeLogger.info(this, toString() + " - converting XML to bean...");
            }
            mbean = (JadeMBean) JadeCastorUtil.unmarshall(xml);
            if (isVerbose()) {
                JadeLogger.info(this, toString() + " - XML converted back to bean: " + mbean);
            }

            if (isVerbose()) {
                JadeLogger.info(this, toString() + " - invoking service...");
            }
            reponse = JadeServiceActivator.getInstance().invoke(object);
            if (isVerbose()) {
                JadeLogger.info(this, toString() + " - service invoked successfully");
            }
        } catch (Exception e) {
            if (isVerbose()) {
                JadeLogger.warn(this, toString() + " - error received: " + e.toString());
            }
            throw new JadeServiceActivatorException(e);
        }
        return reponse;
    }

    @Override
    public boolean isLocal() throws JadeServiceLocatorException {
        return true;
    }
}
