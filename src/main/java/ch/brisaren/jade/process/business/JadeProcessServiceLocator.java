/*
 * Static lookup point for the process module's services. Each getter asks the
 * JadeApplicationServiceLocator singleton for the implementation registered under a service
 * interface class and casts it to that interface. No instance is cached here, so every call
 * repeats the lookup. A JadeApplicationServiceNotAvailableException from the locator propagates to
 * the caller. Getter names do not always mirror the interface: getJadeProcessEntityService returns
 * EntityService, getJadeProcesService returns JadeProcessService and
 * getJadeProcessInfoServiceService returns JadeProcessInfoService.
 */
package ch.brisaren.jade.process.business;

import ch.brisaren.jade.process.business.service.JadeProcessCommonService;
import ch.brisaren.jade.process.business.service.JadeProcessInfoService;
import ch.brisaren.jade.process.business.service.JadeProcessService;
import ch.brisaren.jade.process.business.service.doc.JadeProcessDocumentService;
import ch.brisaren.jade.process.business.service.models.EntityService;
import ch.brisaren.jade.process.business.service.models.ProcessStepService;
import ch.brisaren.jade.process.business.service.models.PropertiesService;
import ch.brisaren.jade.process.business.service.models.SimpleEntiteService;
import ch.brisaren.jade.process.business.service.models.SimpleExecutionProcessService;
import ch.brisaren.jade.process.business.service.models.SimpleLogInfosService;
import ch.brisaren.jade.process.business.service.models.SimpleParameterService;

import brisaren.jade.service.provider.JadeApplicationServiceLocator;
import brisaren.jade.service.provider.application.util.JadeApplicationServiceNotAvailableException;

public class JadeProcessServiceLocator {
    /**
     * Lookup is keyed by the interface class, so the registered implementation must be bound to
     * exactly this type for the cast to hold.
     */
    public static JadeProcessCommonService getJadeProcessCommonService()
            throws JadeApplicationServiceNotAvailableException {
        return (JadeProcessCommonService) JadeApplicationServiceLocator.getInstance().getServiceImpl(
                JadeProcessCommonService.class);
    }

    /**
     * Document service from the doc sub-package; it uses the same lookup and cast pattern.
     */
    public static JadeProcessDocumentService getJadeProcessDocumentService()
            throws JadeApplicationServiceNotAvailableException {
        return (JadeProcessDocumentService) JadeApplicationServiceLocator.getInstance().getServiceImpl(
                JadeProcessDocumentService.class);
    }

    /**
     * Named for the process entity but typed as the generic EntityService from the models package.
     */
    public static EntityService getJadeProcessEntityService() throws JadeApplicationServiceNotAvailableException {
        return (EntityService) JadeApplicationServiceLocator.getInstance().getServiceImpl(EntityService.class);
    }

    public static JadeProcessService getJadeProcesService() throws JadeApplicationServiceNotAvailableException {
        return (JadeProcessService) JadeApplicationServiceLocator.getInstance().getServiceImpl(JadeProcessService.class);
    }

    public static JadeProcessInfoService getJadeProcessInfoServiceService()
            throws JadeApplicationServiceNotAvailableException {
        return (JadeProcessInfoService) JadeApplicationServiceLocator.getInstance().getServiceImpl(
                JadeProcessInfoService.class);
    }

    /**
     * The getters from here down resolve the model-level services of the models package, one
     * interface class each.
     */
    public static ProcessStepService getProcessStepService() throws JadeApplicationServiceNotAvailableException {
        return (ProcessStepService) JadeApplicationServiceLocator.getInstance()
                .getServiceImpl(ProcessStepService.class);
    }

    public static PropertiesService getPropertiesService() throws JadeApplicationServiceNotAvailableException {
        return (PropertiesService) JadeApplicationServiceLocator.getInstance()
                .getServiceImpl(PropertiesService.class);
    }

    public static SimpleEntiteService getSimpleEntiteService() throws JadeApplicationServiceNotAvailableException {
        return (SimpleEntiteService) JadeApplicationServiceLocator.getInstance().getServiceImpl(
                SimpleEntiteService.class);
    }

    public static SimpleExecutionProcessService getSimpleExecutionProcessService()
            throws JadeApplicationServiceNotAvailableException {
        return (SimpleExecutionProcessService) JadeApplicationServiceLocator.getInstance().getServiceImpl(
                SimpleExecutionProcessService.class);
    }

    public static SimpleLogInfosService getSimpleLogInfosService() throws JadeApplicationServiceNotAvailableException {
        return (SimpleLogInfosService) JadeApplicationServiceLocator.getInstance().getServiceImpl(
                SimpleLogInfosService.class);
    }

    /**
     * Parameter-record service; like every getter here, it declares
     * JadeApplicationServiceNotAvailableException instead of handling it.
     */
    public static SimpleParameterService getSimpleParameterService() throws JadeApplicationServiceNotAvailableException {
        return (SimpleParameterService) JadeApplicationServiceLocator.getInstance().getServiceImpl(
                SimpleParameterService.class);
    }

}
