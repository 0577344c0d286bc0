/*
 * Turns business messages into log-info records for one process execution and persists each one
 * through the simple log-info service. The four public overloads all end in the private create
 * method: the single-message ones call it directly, and the array ones loop through createAllLog.
 * Overloads without an entity id pass null. Step and execution ids are taken from the given
 * execution process at the moment of the call, so a record carries whatever step is current then.
 */
package ch.brisaren.jade.process.businessimpl.service.models;

import ch.brisaren.jade.process.business.enumProcess.JadeProcessLogInfoTypeEnum;
import ch.brisaren.jade.process.business.exceptions.LogInfosException;
import ch.brisaren.jade.process.business.models.logInfo.SimpleLogInfos;
import ch.brisaren.jade.process.business.models.process.SimpleExecutionProcess;
import ch.brisaren.jade.process.business.service.models.LogInfosService;
import ch.brisaren.jade.process.businessimpl.JadeProcessImplServiceLocator;

import com.google.gson.Gson;

import brisaren.jade.exception.JadePersistenceException;
import brisaren.jade.log.business.JadeBusinessMessage;
import brisaren.jade.service.provider.application.util.JadeApplicationServiceNotAvailableException;

public class LogInfosServiceImpl implements LogInfosService {

    /**
     * Builds one record from the message's source, id and level plus the caller's type and entity
     * id, then hands it to the simple log-info service. Any persistence or service exception
     * propagates unchanged.
     */
    private void create(JadeBusinessMessage msg, SimpleExecutionProcess simpleExecutionProcess,
            JadeProcessLogInfoTypeEnum csType, String idEntity) throws LogInfosException,
            JadeApplicationServiceNotAvailableException, JadePersistenceException {

        SimpleLogInfos simpleLogInfos = new SimpleLogInfos();
        simpleLogInfos.setInfosLog(msg.getSource());
        simpleLogInfos.setMessageId(msg.getMessageId());
        // The level is stored as its string form, for example a level of 2 becomes "2".
        simpleLogInfos.setLevle(String.valueOf(msg.getLevel()));
        simpleLogInfos.setCsType(csType);
        simpleLogInfos.setIdEntite(idEntity);
        simpleLogInfos.setIdStep(simpleExecutionProcess.getIdCurrentStep());
        simpleLogInfos.setIdEntite(idEntity);
        simpleLogInfos.setIdExecutionProcess(simpleExecutionProcess.getId());

        // A null or zero-length parameter array leaves the parameter field unset. Otherwise the
        // whole array is stored as one JSON string, for example {"a", 3} becomes ["a",3].
        if ((msg.getParameters() != null) && (msg.getParameters().length > 0)) {
            Gson gson = new Gson();
            simpleLogInfos.setParametresMessage(gson.toJson(msg.getParameters()));
        }

        JadeProcessImplServiceLocator.getSimpleLogInfosService().create(simpleLogInfos);

    }

    /**
     * Creates one record per message, in array order. An exception on one message ends the loop,
     * so later messages are not attempted. A null array fails with a NullPointerException from the
     * for-each.
     */
    private void createAllLog(JadeBusinessMessage[] messages, SimpleExecutionProcess simpleExecutionProcess,
            JadeProcessLogInfoTypeEnum csTypeLog, String idEntity) throws LogInfosException,
            JadeApplicationServiceNotAvailableException, JadePersistenceException {

        for (JadeBusinessMessage msg : messages) {
            createLog(msg, simpleExecutionProcess, csTypeLog, idEntity);
        }
    }

    @Override
    public void createLog(JadeBusinessMessage messages, SimpleExecutionProcess simpleExecutionProcess,
            JadeProcessLogInfoTypeEnum csTypeLog) throws LogInfosException, JadeApplicationServiceNotAvailableException,
            JadePersistenceException {
        // A null entity id means the record is tied only to the execution and its current step.
        create(messages, simpleExecutionProcess, csTypeLog, null);
    }

    @Override
    public void createLog(JadeBusinessMessage messages, SimpleExecutionProcess simpleExecutionProcess,
            JadeProcessLogInfoTypeEnum csTypeLog, String idEntity) throws LogInfosException,
            JadeApplicationServiceNotAvailableException, JadePersistenceException {
        create(messages, simpleExecutionProcess, csTypeLog, idEntity);
    }

    @Override
    public void createLogs(JadeBusinessMessage[] messages, SimpleExecutionProcess simpleExecutionProcess,
            JadeProcessLogInfoTypeEnum csTypeLog) throws LogInfosException, JadeApplicationServiceNotAvailableException,
            JadePersistenceException {
        createAllLog(messages, simpleExecutionProcess, csTypeLog, null);
    }

    @Override
    public void createLogs(JadeBusinessMessage[] messages, SimpleExecutionProcess simpleExecutionProcess,
            JadeProcessLogInfoTypeEnum csTypeLog, String idEntity) throws LogInfosException,
            JadeApplicationServiceNotAvailableException, JadePersistenceException {
        createAllLog(messages, simpleExecutionProcess, csTypeLog, idEntity);
    }

}
