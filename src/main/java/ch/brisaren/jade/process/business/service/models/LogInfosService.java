/*
 * Declares a contract for recording business messages against a SimpleExecutionProcess, each call
 * tagging its messages with one JadeProcessLogInfoTypeEnum value. There are single-message and
 * array overloads, each with a variant that takes one extra string. Every method returns nothing
 * and may throw LogInfosException, JadePersistenceException or
 * JadeApplicationServiceNotAvailableException.
 */
package ch.brisaren.jade.process.business.service.models;

import ch.brisaren.jade.process.business.enumProcess.JadeProcessLogInfoTypeEnum;
import ch.brisaren.jade.process.business.exceptions.LogInfosException;
import ch.brisaren.jade.process.business.models.process.SimpleExecutionProcess;

import brisaren.jade.exception.JadePersistenceException;
import brisaren.jade.log.business.JadeBusinessMessage;
import brisaren.jade.service.provider.application.JadeApplicationService;
import brisaren.jade.service.provider.application.util.JadeApplicationServiceNotAvailableException;

public interface LogInfosService extends JadeApplicationService {

    /**
     * Records one JadeBusinessMessage, with no extra string argument.
     */
    void createLog(JadeBusinessMessage message, SimpleExecutionProcess process, JadeProcessLogInfoTypeEnum type)
            throws LogInfosException, JadePersistenceException, JadeApplicationServiceNotAvailableException;

    /**
     * Takes the same inputs as the three-argument form plus a free string named details.
     */
    void createLog(JadeBusinessMessage message, SimpleExecutionProcess process, JadeProcessLogInfoTypeEnum type,
                   String details) throws LogInfosException, JadePersistenceException,
            JadeApplicationServiceNotAvailableException;

    /**
     * Array counterpart of the single-message createLog: all messages in the array share the same
     * process and type.
     */
    void createLogs(JadeBusinessMessage[] messageList, SimpleExecutionProcess process,
                    JadeProcessLogInfoTypeEnum type) throws LogInfosException, JadePersistenceException,
            JadeApplicationServiceNotAvailableException;

    /**
     * Array form with an extra string named idEntity, unlike the single-message overload, whose
     * extra string is named details.
     */
    void createLogs(JadeBusinessMessage[] messages, SimpleExecutionProcess simpleExecutionProcess,
                    JadeProcessLogInfoTypeEnum csTypeLog, String idEntity) throws LogInfosException,
            JadePersistenceException, JadeApplicationServiceNotAvailableException;
}
