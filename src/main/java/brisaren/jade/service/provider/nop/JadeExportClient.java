/*
 * Adapter target that does no real work: initialization ignores its properties, each invoke call
 * ignores its argument and answers with a new JadeMBean, and the target reports itself as local.
 */
package brisaren.jade.service.provider.nop;

import brisaren.jade.common.JadeInitializationException;
import brisaren.jade.log.JadeLogger;
import brisaren.jade.service.JadeAbstractTargetAdapter;
import brisaren.jade.service.JadeMBean;
import brisaren.jade.service.exception.JadeServiceActivatorException;
import brisaren.jade.service.exception.JadeServiceLocatorException;

import java.io.Serializable;
import java.util.Properties;

/**
 * Client qui ne fait rien et renvoie un MBean vide.
 */
public final class JadeExportClient extends JadeAbstractTargetAdapter {
    @Override
    protected void initialize(Properties properties) throws JadeInitializationException {
        // nop
    }

    @Override
    public Serializable invoke(Serializable object) throws JadeServiceActivatorException {
        if (isVerbose()) {
            JadeLogger.info(this, toString() + " - service invoked");
        }

        // A fresh empty MBean is built on every call, so callers never share one result object.
        return new JadeMBean();
    }

    @Override
    public boolean isLocal() throws JadeServiceLocatorException {
        return true;
    }
}
