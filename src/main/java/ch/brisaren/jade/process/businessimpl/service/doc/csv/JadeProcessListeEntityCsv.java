/*
 * Writes a semicolon-separated report of one process execution's entities to a new file in the
 * persistence directory. Each entity gets its state, manual flag, optional VALUE1 value and
 * translated log lines. generateFile stores its three arguments in fields. createContent then
 * reads the execution and its process definition, writes a localized header, and gets the entity
 * logs from searchEntity filtered by those fields. createFile finally writes the text and returns
 * its path. The fields are state shared between these steps, so two overlapping calls on one
 * instance would mix their filters.
 */
package ch.brisaren.jade.process.businessimpl.service.doc.csv;

import ch.brisaren.jade.process.business.JadeProcessServiceLocator;
import ch.brisaren.jade.process.business.conf.JadeProcessConfManager;
import ch.brisaren.jade.process.business.conf.JadeProcessDefinitionBean;
import ch.brisaren.jade.process.business.conf.JadeProcessDisplayValue;
import ch.brisaren.jade.process.business.enumProcess.JadeProcessEntityStateEnum;
import ch.brisaren.jade.process.business.exceptions.EntiteException;
import ch.brisaren.jade.process.business.models.logInfo.EntityLogInfoSearch;
import ch.brisaren.jade.process.business.models.logInfo.EntityLogs;
import ch.brisaren.jade.process.business.models.process.SimpleExecutionProcess;
import ch.brisaren.jade.process.businessimpl.JadeProcessImplServiceLocator;
import ch.brisaren.jade.process.utils.JadeProcessCommonUtils;

import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.client.util.JadeUUIDGenerator;
import brisaren.jade.common.Jade;
import brisaren.jade.context.JadeThread;
import brisaren.jade.exception.JadeApplicationException;
import brisaren.jade.exception.JadePersistenceException;
import brisaren.jade.i18n.JadeI18n;
import brisaren.jade.service.provider.application.util.JadeApplicationServiceNotAvailableException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class JadeProcessListeEntityCsv {

    /**
     * Optional filter holding the name of a JadeProcessEntityStateEnum constant; null or blank
     * means no state filter.
     */
    private String csState = null;
    /**
     * Optional level filter, passed through unchanged when it is neither null nor blank.
     */
    private String forLevel = null;
    /**
     * Execution whose entities are listed; it is always used both to read the execution and as a
     * search filter.
     */
    private String idExecutionProcess = null;

    /**
     * Returns the whole CSV text: one header line, then one CRLF-terminated line per EntityLogs
     * group returned by the entity service.
     */
    private String createContent() throws JadeApplicationServiceNotAvailableException, JadePersistenceException,
            JadeApplicationException {
        StringBuffer container = new StringBuffer();

        String separateur = ";";

        SimpleExecutionProcess process = JadeProcessImplServiceLocator.getSimpleExecutionProcessService().read(
                idExecutionProcess);
        // The display configuration of the execution's process definition decides whether the
        // VALUE1 value appears in the report.
        JadeProcessDefinitionBean definitionProcess = JadeProcessConfManager.getDefinitionPorcess(process.getName());
        Map<String, JadeProcessDisplayValue> displayValue = definitionProcess.getDisplayValue();
        // The header has four columns: three localized labels, each followed by a space and the
        // separator, then the literal Log.
        container.append(getMessage("brisaren.jade.process.excel.description")).append(" ").append(separateur)
                .append(getMessage("brisaren.jade.process.excel.etat")).append(" ").append(separateur)
                .append(getMessage("brisaren.jade.process.excel.manual")).append(" ").append(separateur).append(" ")
                .append("Log").append("\r\n");

        List<EntityLogs> list = searchEntity();

        // Buffer for the VALUE1 text of the row being written; it starts empty.
        StringBuffer valParametre = new StringBuffer();

        for (EntityLogs entityLogs : list) {
            if (displayValue != null) {
                for (Map.Entry<String, JadeProcessDisplayValue> entry : displayValue.entrySet()) {

                    // Only a display entry whose key value equals VALUE1 (ignoring case) matters.
                    // Such an entry resets the buffer and fills it only when it is flagged for
                    // CSV, so with isDisplayInCSV false the value stays empty.
                    if ("VALUE1".equalsIgnoreCase(entry.getValue().getKeyValue())) {
                        valParametre = new StringBuffer();
                        if (entry.getValue().isDisplayInCSV()) {
                            valParametre.append(entityLogs.getSimpleEntite().getValue1());
                        }
                    }
                }
            }
            // Row layout: description; state label; the translated manual flag directly followed
            // by the VALUE1 text in the same field; then all log messages joined by three spaces.
            // For example, an entity with logs a and b ends with ;a   b and then CRLF.
            container.append(entityLogs.getSimpleEntite().getDescription()).append(separateur)
                    .append(entityLogs.getSimpleEntite().getCsEtat().toLabel()).append(separateur)
                    .append(JadeProcessCommonUtils.translateBoolean(entityLogs.getSimpleEntite().getIsManual()))
                    .append(valParametre).append(separateur)
                    .append(StringUtils.join(entityLogs.getLogs().toArray(), "   ")).append("\r\n");
        }

        return container.toString();
    }

    /**
     * The path is the persistence directory string with _, the name, _, a random UUID and .csv
     * appended directly, for example dir + _List_entity_<uuid>.csv. FileWriter writes the content
     * in the platform default encoding.
     */
    private String createFile(String content, String name) throws JadeApplicationException, IOException {
        String path = Jade.getInstance().getPersistenceDir() + "_" + name + "_" + JadeUUIDGenerator.createStringUUID()
                + ".csv";
        File f = new File(path);
        FileWriter fstream = new FileWriter(f);
        BufferedWriter out = new BufferedWriter(fstream);
        out.write(content);
        out.close();
        return path;
    }

    /**
     * Create CSV list entity document
     * 
     * @param idExecutionProcess
     * @param csState
     * @param forLevel
     * @return path of document
     * @throws JadeApplicationServiceNotAvailableException
     * @throws JadeApplicationException
     * @throws JadePersistenceException
     * @throws IOException
     */
    public String generateFile(String idExecutionProcess, String csState, String forLevel)
            throws JadeApplicationServiceNotAvailableException, JadeApplicationException, JadePersistenceException,
            IOException {
        // The fields must be set before createContent and searchEntity run, because both read them
        // instead of taking parameters.
        this.csState = csState;
        this.forLevel = forLevel;
        this.idExecutionProcess = idExecutionProcess;
        return createFile(createContent(), "List_entity");
    }

    /**
     * Returns the stored state filter; generateFile overwrites it on each call.
     */
    public String getCsState() {
        return csState;
    }

    public String getForLevel() {
        return forLevel;
    }

    /**
     * Looks the key up in the Jade i18n catalogue for the current thread's language.
     */
    private String getMessage(String messageId) {
        return JadeI18n.getInstance().getMessage(JadeThread.currentLanguage(), messageId);
    }

    /**
     * Builds a log search from the stored execution id and the optional filters, and returns the
     * entity service's per-entity log groups.
     */
    private List<EntityLogs> searchEntity() throws EntiteException, JadeApplicationServiceNotAvailableException,
            JadePersistenceException {
        List<EntityLogs> entityLogs = null;

        EntityLogInfoSearch search = new EntityLogInfoSearch();
        search.setForIdExecutionProcess(idExecutionProcess);

        // A blank state is ignored. A non-blank state is passed untrimmed to valueOf, which throws
        // IllegalArgumentException unless it exactly matches a constant name.
        if (null != csState && !JadeStringUtil.isEmpty(csState.trim())) {
            search.setForCsState(JadeProcessEntityStateEnum.valueOf(csState));
        }

        // A blank level is skipped the same way; any other value is set as given, untrimmed.
        if (null != forLevel && !JadeStringUtil.isEmpty(forLevel.trim())) {
            search.setForLevel(forLevel);
        }

        entityLogs = JadeProcessServiceLocator.getJadeProcessEntityService().searchEntityLogs(search);

        return entityLogs;
    }

    /**
     * These setters change the filters, but generateFile overwrites all three fields before
     * generating.
     */
    public void setCsState(String csState) {
        this.csState = csState;
    }

    public void setForLevel(String forLevel) {
        this.forLevel = forLevel;
    }

    public void setIdExecutionProcess(String idExecutionProcess) {
        this.idExecutionProcess = idExecutionProcess;
    }
}
