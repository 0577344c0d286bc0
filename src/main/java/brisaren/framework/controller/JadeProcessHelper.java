/*
 * Starts a Jade process job from a view bean. When the bean is a JadeProcessAbstractViewBean,
 * _start copies its process key and execution id into a new JadeProcessExecutJob, adds a
 * description taken from the process definition, sets one mode flag from the bean's service method
 * name and hands the job to the common service. Failures are recorded on the view bean instead of
 * being thrown.
 */
package brisaren.framework.controller;

import ch.brisaren.jade.process.business.JadeProcessServiceLocator;
import ch.brisaren.jade.process.business.conf.JadeProcessConfManager;
import ch.brisaren.jade.process.business.handler.JadeProcessAbstractViewBean;
import ch.brisaren.jade.process.business.models.jobProcess.JadeProcessExecutJob;
import ch.brisaren.jade.process.business.models.process.SimpleExecutionProcess;

import brisaren.framework.ajax.utils.UtilException;
import brisaren.framework.bean.FWViewBeanInterface;
import brisaren.globall.api.BISession;
import brisaren.globall.db.BSession;
import brisaren.jade.context.JadeThread;

public class JadeProcessHelper extends FWHelper {

    /**
     * @see brisaren.framework.controller.FWHelper#_start(brisaren.framework.bean.FWViewBeanInterface,
     *      brisaren.framework.controller.FWAction, brisaren.globall.api.BISession)
     */
    @Override
    protected void _start(FWViewBeanInterface viewBean, FWAction action, BISession session) {
        // A null view bean is ignored: no job starts and no error is recorded.
        if (viewBean != null) {
            if (JadeProcessAbstractViewBean.class.isAssignableFrom(viewBean.getClass())) {
                try {
                    JadeProcessAbstractViewBean vb = (JadeProcessAbstractViewBean) viewBean;

                    JadeProcessExecutJob process = new JadeProcessExecutJob();
                    // This needs a BSession; any other BISession throws ClassCastException, which
                    // the catch below records on the view bean.
                    process.setSession((BSession) session);
                    process.setKeyProcess(vb.getKeyProcess());
                    process.setIdExecutionProcess(vb.getIdExecutionProcess());
                    // Description process
                    SimpleExecutionProcess simpleExecutionProcess = JadeProcessServiceLocator
                            .getSimpleExecutionProcessService().read(vb.getIdExecutionProcess());
                    // The execution process is read only for its name. The description is then
                    // picked from the definition's map by the current thread language.
                    process.setDescription(JadeProcessConfManager.getDefinitionPorcess(simpleExecutionProcess.getName())
                            .getDescription().get(JadeThread.currentLanguage()));
                    // Any other method name sets no flag, and the job still starts. Only the
                    // selected-entities mode also passes the bean's ids.
                    if ("executeEntiteOnError".equals(vb.getServiceMethodName())) {
                        process.setExecuteEntiteOnError(true);
                    } else if ("executeEntiteSelected".equals(vb.getServiceMethodName())) {
                        process.setExecuteEntiteSelected(true);
                        process.setIdsSelected(vb.getIds());
                    } else if ("createEntitys".equals(vb.getServiceMethodName())) {
                        process.setCreateEntitys(true);
                    }

                    JadeProcessServiceLocator.getJadeProcessCommonService().startJadeProcess(process, false);

                } catch (Exception e) {
                    UtilException.setViewBeanOnError(e, viewBean);
                }
            } else {
                UtilException.setViewBeanOnError("Unable to handle ...", viewBean);
            }
        }
    }

}
