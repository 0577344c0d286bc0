/*
 * Flat persistence model for one log line. It stores the owning entity, execution process and step
 * ids, a level, a message id with its parameters and translated text, the raw log info, a type
 * constant and a version. Every field starts null.
 */
package ch.brisaren.jade.process.business.models.logInfo;

import ch.brisaren.jade.process.business.enumProcess.JadeProcessLogInfoTypeEnum;

import brisaren.jade.persistence.model.JadeSimpleModel;

public class SimpleLogInfos extends JadeSimpleModel {

    /**
     * Typed as JadeProcessLogInfoTypeEnum, so the type is one of that enum's constants or null.
     */
    private JadeProcessLogInfoTypeEnum csType = null;
    private String idEntite = null;
    private String idExecutionProcess = null;
    private String idLogInfos = null;
    private String idStep = null;
    private String infosLog = null;
    /**
     * Field name used exactly as spelled here; getLevle and setLevle are its accessors.
     */
    private String levle = null;
    private String messageId = null;
    private String parametresMessage = null;
    private String translateMessage = null;
    private String version = null;

    public JadeProcessLogInfoTypeEnum getCsType() {
        return csType;
    }

    /**
     * The generic id is the same field as idLogInfos, so getId and getIdLogInfos always return the
     * same value.
     */
    @Override
    public String getId() {
        return idLogInfos;
    }

    public String getIdEntite() {
        return idEntite;
    }

    public String getIdExecutionProcess() {
        return idExecutionProcess;
    }

    public String getIdLogInfos() {
        return idLogInfos;
    }

    public String getIdStep() {
        return idStep;
    }

    public String getInfosLog() {
        return infosLog;
    }

    public String getLevle() {
        return levle;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getParametresMessage() {
        return parametresMessage;
    }

    public String getTranslateMessage() {
        return translateMessage;
    }

    public String getVersion() {
        return version;
    }

    public void setCsType(final JadeProcessLogInfoTypeEnum csType) {
        this.csType = csType;
    }

    /**
     * Writes idLogInfos, so setId and setIdLogInfos overwrite each other; whichever runs last
     * wins.
     */
    @Override
    public void setId(final String id) {
        idLogInfos = id;
    }

    public void setIdEntite(final String idEntite) {
        this.idEntite = idEntite;
    }

    public void setIdExecutionProcess(final String idExecutionProcess) {
        this.idExecutionProcess = idExecutionProcess;
    }

    public void setIdLogInfos(final String idLogInfos) {
        this.idLogInfos = idLogInfos;
    }

    public void setIdStep(final String idStep) {
        this.idStep = idStep;
    }

    public void setInfosLog(final String infosLog) {
        this.infosLog = infosLog;
    }

    public void setLevle(final String levle) {
        this.levle = levle;
    }

    public void setMessageId(final String messageId) {
        this.messageId = messageId;
    }

    public void setParametresMessage(final String parametresMessage) {
        this.parametresMessage = parametresMessage;
    }

    public void setTranslateMessage(final String translateMessage) {
        this.translateMessage = translateMessage;
    }

    public void setVersion(final String version) {
        this.version = version;
    }

}
