/*
 * Concrete process job whose runProcess picks one of four process-service calls from its flags.
 * The flags are tested in the order on-error, selected ids, create population, full execution, so
 * when several are set only the first one applies. Every mode sends an info notification before
 * its call, and all modes except population creation keep the returned JadeProcess for afterJob.
 * afterJob then fetches the execution's infos, raises a completion notification for the mode, and
 * writes a step summary into the shared log session, logging its own exceptions instead of
 * rethrowing them.
 */
package ch.brisaren.jade.process.business.models.jobProcess;

import ch.brisaren.jade.notification.JadeNotification;
import ch.brisaren.jade.process.business.JadeProcessServiceLocator;
import ch.brisaren.jade.process.business.bean.JadeProcessInfoEntity;
import ch.brisaren.jade.process.business.exceptions.JadeProcessException;
import ch.brisaren.jade.process.business.handler.JadeProcessStepHandler;
import ch.brisaren.jade.process.business.models.ProcessInfos;
import ch.brisaren.jade.process.businessimpl.models.JadeProcess;

import brisaren.jade.context.JadeThread;
import brisaren.jade.log.business.JadeBusinessMessage;
import brisaren.jade.log.business.JadeBusinessMessageLevels;
import brisaren.jade.service.provider.application.util.JadeApplicationServiceNotAvailableException;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.time.DurationFormatUtils;

public final class JadeProcessExecutJob extends JadeProcessAbstractJob {

    private boolean createEntityAndExecuteProcess = false;
    /**
     * These Boolean flags are unboxed in runProcess and afterJob, so passing null to their setters
     * makes those checks throw a NullPointerException.
     */
    private Boolean createEntitys = false;
    private String description = null;
    private Boolean executeEntiteOnError = false;
    private Boolean executeEntiteSelected = false;
    /**
     * Used, unchanged, only in the selected-ids mode of runProcess.
     */
    private String idsSelected = null;

    /**
     * Set by runProcess in every mode except population creation; afterJob uses it to find the
     * handler of the current step.
     */
    private JadeProcess jadeProcess = null;

    /**
     * @param name
     * @param message
     */
    private void addError(String name, String message) {
        JadeNotification.addError(name, message, null);
    }

    private void addNotify(String name, String message) {
        JadeNotification.addInfo(name, message, null);
    }

    private void addWarn(String name, String message) {
        JadeNotification.addWarn(name, message, null);
    }

    /**
     * Executer apres la fin du process
     */
    @Override
    public void afterJob() {

        List<String> emailAdresses = new ArrayList<String>();
        try {
            ProcessInfos processInfos = JadeProcessServiceLocator.getJadeProcessInfoServiceService().getInfos(
                    getIdExecutionProcess());
            // Population creation reports only its outcome and the number of entities created; the
            // execution notifications in the else branch are for the other modes.
            if (createEntitys) {

                // Even the failure case is sent through addNotify at info level, not through
                // addError.
                if (processInfos.getProcessHasExceptionError()) {
                    String message = "Error durring create population";
                    this.addNotify(message, "For the proces " + getName());

                } else {
                    JadeProcessInfoEntity infoEntity = JadeProcessServiceLocator.getJadeProcessInfoServiceService()
                            .getInfoCreationEntity(getIdExecutionProcess());
                    this.addNotify("Population created ",
                            "For the proces " + getName() + "<br>Nb entity create: " + infoEntity.getNbEntityCreated());
                }

            } else {
                // When the execution raised an exception, no completion notification is sent;
                // otherwise a warning comes before the info whenever at least one entity is in
                // error.
                if (!processInfos.getProcessHasExceptionError()) {
                    if (processInfos.getNbEntiteOnError().intValue() > 0) {
                        this.addWarn("Process finished",
                                "For the proces " + getName() + "<br>" + "Nb entity in error: "
                                        + processInfos.getNbEntiteOnError());
                    }

                    // The step time is formatted from milliseconds as
                    // hours.minutes.seconds,millis; for example, 3723450 becomes 01.02.03,450.
                    this.addNotify(
                            "Process finished ",
                            "For the proces " + getName() + "<br>" + "Nb entity donne : "
                                    + processInfos.getNbEntiteTreatCurrentStep() + "<br> Time : "
                                    + DurationFormatUtils.formatDuration(processInfos.getTimeCurrentStep2().longValue(),
                                            "HH.mm.ss,SS"));

                }
            }

            emailAdresses.add(JadeThread.currentUserEmail());

            this.getLogSession();

            JadeProcessStepHandler stepHandler = null;
            // In create-population mode runProcess never sets jadeProcess, so this branch logs an
            // error and the step summary is skipped.
            if (jadeProcess == null) {
                this.getLogSession().addMessage(
                        new JadeBusinessMessage(JadeBusinessMessageLevels.ERROR, getName(), "Unabled to get the process because de process is null"));
            } else {
                // The handler is looked up by the key of the execution's current step; a key with
                // no handler leaves stepHandler null.
                stepHandler = this.jadeProcess.getJadeProcessHandler().getSteps()
                        .get(jadeProcess.getJadeProcessExecut().getCurrentStep().getKeyStep());
            }

            if (stepHandler == null) {
                this.getLogSession().addMessage(new JadeBusinessMessage(JadeBusinessMessageLevels.ERROR, getName(), "Unabled to get the step handler!!!!"));
            } else {
                // The description is chosen by the thread's language in upper case; a missing
                // entry gives null, which the StringBuffer constructor rejects with an exception
                // caught below.
                String descStep = stepHandler.getJadeProcessStepBean().getDescription()
                        .get(JadeThread.currentLanguage().toUpperCase());
                StringBuffer body = new StringBuffer(descStep).append("\n\r").append("Executed time: ")
                        .append(processInfos.getTimeCurrentStep()).append("\n\r").append("Nb entity with error: ")
                        .append(processInfos.getNbEntiteOnError()).append("\n\r").append("Nb entity: ")
                        .append(processInfos.getNbEntiteSelected()).append("\n\r").append("Avrage Time")
                        .append(processInfos.getAverageTimeEntite());
                // Logged at INFO in the same log session the base class uses for run errors.
                JadeBusinessMessage message = new JadeBusinessMessage(JadeBusinessMessageLevels.INFO, getName(), body.toString());
                this.getLogSession().addMessage(message);
            }

        } catch (Exception e) {
            // Any failure, including the process-info lookups, becomes an ERROR message and is not
            // rethrown, so run's finally block goes on to stopUsingContext.
            this.getLogSession().addMessage(new JadeBusinessMessage(JadeBusinessMessageLevels.ERROR, getName(), e.toString()));
        }

    }

    /**
     * @return the createEntitys
     */
    public Boolean getCreateEntitys() {
        return createEntitys;
    }

    /**
     * Description du process
     */
    @Override
    public String getDescription() {
        // Replaces the base text with the value from setDescription, which stays null until that
        // setter is called.
        return description;
    }

    /**
     * @return the executeEntiteOnError
     */
    public Boolean getExecuteEntiteOnError() {
        return executeEntiteOnError;
    }

    /**
     * @return the executeEntiteSelected
     */
    public Boolean getExecuteEntiteSelected() {
        return executeEntiteSelected;
    }

    /**
     * @return the idsSelected
     */
    public String getIdsSelected() {
        return idsSelected;
    }

    /**
     * @return the createEntityAndExecuteProcess
     */
    public boolean isCreateEntityAndExecuteProcess() {
        return createEntityAndExecuteProcess;
    }

    /**
     * Executer le process
     */
    @Override
    public void runProcess() throws JadeProcessException,
            JadeApplicationServiceNotAvailableException {

        // Flag order decides the mode; for example, with both executeEntiteOnError and
        // createEntitys true, only the on-error re-execution runs.
        if (executeEntiteOnError) {
            this.addNotify("Process started", "Execute on error for process " + getName());
            jadeProcess = JadeProcessServiceLocator.getJadeProcesService().executeEntiteOnError(getIdExecutionProcess(),
                    getKeyProcess());
        } else if (executeEntiteSelected) {
            this.addNotify("Process started", "Execute selected for process " + getName());
            jadeProcess = (JadeProcessServiceLocator.getJadeProcesService().executeEntiteSelected(
                    getIdExecutionProcess(), getKeyProcess(), idsSelected));
        } else if (createEntitys) {
            this.addNotify("Process started", "Create population for process " + getName());
            // The result is not kept, so jadeProcess stays as it was, which is null for a fresh
            // job.
            JadeProcessServiceLocator.getJadeProcesService().createEntitysAndSaveNumberOfEntity(
                    getIdExecutionProcess(), getKeyProcess());
        } else {
            this.addNotify("Process started", "For process " + getName());
            jadeProcess = JadeProcessServiceLocator.getJadeProcesService().executeProcesse(getIdExecutionProcess(),
                    getKeyProcess());
        }
    }

    /**
     * @param createEntityAndExecuteProcess the createEntityAndExecuteProcess to set
     */
    public void setCreateEntityAndExecuteProcess(boolean createEntityAndExecuteProcess) {
        this.createEntityAndExecuteProcess = createEntityAndExecuteProcess;
    }

    /**
     * @param createEntitys the createEntitys to set
     */
    public void setCreateEntitys(Boolean createEntitys) {
        this.createEntitys = createEntitys;
    }

    /**
     * @param description the description to set
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * @param executeEntiteOnError the executeEntiteOnError to set
     */
    public void setExecuteEntiteOnError(Boolean executeEntiteOnError) {
        this.executeEntiteOnError = executeEntiteOnError;
    }

    /**
     * @param executeEntiteSelected the executeEntiteSelected to set
     */
    public void setExecuteEntiteSelected(Boolean executeEntiteSelected) {
        this.executeEntiteSelected = executeEntiteSelected;
    }

    /**
     * @param idsSelected the idsSelected to set
     */
    public void setIdsSelected(String idsSelected) {
        this.idsSelected = idsSelected;
    }

}
