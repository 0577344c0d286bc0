/*
 * Gives static access to the process module's service implementations. Each method asks the
 * JadeApplicationServiceLocator singleton for the implementation registered under one service
 * interface and casts the result to that interface. Nothing is stored in this class, so every call
 * repeats the lookup, and callers such as the checkers fetch a service at the point of use. Each
 * method declares JadeApplicationServiceNotAvailableException and passes it on from the lookup
 * unchanged. Lookups are keyed by interface class, so adding a service means adding a method with
 * the same pattern and the matching interface class.
 */
package ch.brisaren.jade.process.businessimpl;

import ch.brisaren.jade.process.business.service.JadeProcessEntityService;
import ch.brisaren.jade.process.business.service.JadeProcessExecutService;
import ch.brisaren.jade.process.business.service.JadeProcessInfoService;
import ch.brisaren.jade.process.business.service.JadeProcessService;
import ch.brisaren.jade.process.business.service.JadeProcessStepService;
import ch.brisaren.jade.process.business.service.models.LogInfosService;
import ch.brisaren.jade.process.business.service.models.ProcessStepService;
import ch.brisaren.jade.process.business.service.models.PropertiesService;
import ch.brisaren.jade.process.business.service.models.SimpleEntiteService;
import ch.brisaren.jade.process.business.service.models.SimpleExecutionProcessService;
import ch.brisaren.jade.process.business.service.models.SimpleLogInfosService;
import ch.brisaren.jade.process.business.service.models.SimpleParameterService;
import ch.brisaren.jade.process.business.service.models.SimpleProprieteService;
import ch.brisaren.jade.process.business.service.models.SimpleStepService;

import brisaren.jade.service.provider.JadeApplicationServiceLocator;
import brisaren.jade.service.provider.application.util.JadeApplicationServiceNotAvailableException;

public class JadeProcessImplServiceLocator {

    /**
     * The cast is checked only at run time. If the registry maps this interface class to an object
     * of another type, a ClassCastException is thrown here rather than the declared exception.
     */
    public static JadeProcessEntityService getJadeEntityService()
            throws JadeApplicationServiceNotAvailableException {
        return (JadeProcessEntityService) JadeApplicationServiceLocator.getInstance().getServiceImpl(
                JadeProcessEntityService.class);
    }

    public static JadeProcessExecutService getJadeProcessExecutService()
            throws JadeApplicationServiceNotAvailableException {
        return (JadeProcessExecutService) JadeApplicationServiceLocator.getInstance().getServiceImpl(
                JadeProcessExecutService.class);
    }

    /**
     * The method name differs from the pattern of the others, and callers must use it exactly as
     * written.
     */
    public static JadeProcessInfoService getJadeProcessInfoServiceService()
            throws JadeApplicationServiceNotAvailableException {
        return (JadeProcessInfoService) JadeApplicationServiceLocator.getInstance().getServiceImpl(
                JadeProcessInfoService.class);
    }

    public static JadeProcessService getJadeProcessService() throws JadeApplicationServiceNotAvailableException {
        return (JadeProcessService) JadeApplicationServiceLocator.getInstance().getServiceImpl(
                JadeProcessService.class);
    }

    /**
     * SimpleStepChecker.checkForValidation uses this service to ask whether a step can be
     * validated. EntiteException is one of the failures that call can raise.
     */
    public static JadeProcessStepService getJadeProcessStepService()
            throws JadeApplicationServiceNotAvailableException {
        return (JadeProcessStepService) JadeApplicationServiceLocator.getInstance().getServiceImpl(
                JadeProcessStepService.class);
    }

    public static LogInfosService getLogInfosService() throws JadeApplicationServiceNotAvailableException {
        return (LogInfosService) JadeApplicationServiceLocator.getInstance().getServiceImpl(LogInfosService.class);
    }

    public static ProcessStepService getProcessStepService() throws JadeApplicationServiceNotAvailableException {
        return (ProcessStepService) JadeApplicationServiceLocator.getInstance().getServiceImpl(ProcessStepService.class);
    }

    public static PropertiesService getPropertiesService() throws JadeApplicationServiceNotAvailableException {
        return (PropertiesService) JadeApplicationServiceLocator.getInstance().getServiceImpl(PropertiesService.class);
    }

    public static SimpleEntiteService getSimpleEntiteService() throws JadeApplicationServiceNotAvailableException {
        return (SimpleEntiteService) JadeApplicationServiceLocator.getInstance().getServiceImpl(
                SimpleEntiteService.class);
    }

    /**
     * JadeProcessChecker uses this service to count the executions that match a business key,
     * process key and execution id.
     */
    public static SimpleExecutionProcessService getSimpleExecutionProcessService()
            throws JadeApplicationServiceNotAvailableException {
        return (SimpleExecutionProcessService) JadeApplicationServiceLocator.getInstance().getServiceImpl(
                SimpleExecutionProcessService.class);
    }

    public static SimpleLogInfosService getSimpleLogInfosService() throws JadeApplicationServiceNotAvailableException {
        return (SimpleLogInfosService) JadeApplicationServiceLocator.getInstance().getServiceImpl(
                SimpleLogInfosService.class);
    }

    public static SimpleParameterService getSimpleParameterService()
            throws JadeApplicationServiceNotAvailableException {
        return (SimpleParameterService) JadeApplicationServiceLocator.getInstance().getServiceImpl(
                SimpleParameterService.class);
    }

    public static SimpleProprieteService getSimpleProprieteService()
            throws JadeApplicationServiceNotAvailableException {
        return (SimpleProprieteService) JadeApplicationServiceLocator.getInstance().getServiceImpl(
                SimpleProprieteService.class);
    }

    /**
     * SimpleStepChecker uses this service to read the stored copy of a step by its id before
     * judging the step's state.
     */
    public static SimpleStepService getSimpleStepService() throws JadeApplicationServiceNotAvailableException {
        return (SimpleStepService) JadeApplicationServiceLocator.getInstance().getServiceImpl(SimpleStepService.class);
    }

}
