/*
 * Contract that FWDispatcher drives for each permitted action: beforeExecute first, then invoke,
 * whose returned bean replaces the one passed in, then afterExecute on that returned bean.
 */
package brisaren.framework.controller;

import brisaren.framework.bean.FWViewBeanInterface;
import brisaren.globall.api.BISession;

/**
 * Interface pour le helper
 * 
 */
public interface IFWHelper {

    public void afterExecute(FWViewBeanInterface object, FWAction action, BISession session) throws Exception;

    public void beforeExecute(FWViewBeanInterface object, FWAction action, BISession session) throws Exception;

    public FWViewBeanInterface invoke(FWViewBeanInterface viewBean, FWAction action, BISession session);
}
