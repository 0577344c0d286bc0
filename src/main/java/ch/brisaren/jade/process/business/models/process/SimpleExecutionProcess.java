/*
 * Models a single execution process record as a flat set of mutable properties: its state as an
 * enum, an error flag, and string-valued identifiers, date, count and version. The generic id
 * accessors alias the execution process id, so setId and setIdExecutionProcess write the same
 * field and getId and getIdExecutionProcess read it. ProcessStep embeds one of these and takes its
 * spy value from it.
 */
package ch.brisaren.jade.process.business.models.process;

import ch.brisaren.jade.process.business.enumProcess.JadeProcessStateEnum;

import brisaren.jade.persistence.model.JadeSimpleModel;

public class SimpleExecutionProcess extends JadeSimpleModel {

    private String businessKey = null;
    private JadeProcessStateEnum csEtat = null;
    private String date = null;
    /**
     * description and descriptionSearch are separate fields with separate setters, so setting one
     * leaves the other as it was.
     */
    private String description;
    private String descriptionSearch;
    /**
     * Starts as false rather than null, so a new record reads as error-free; the setter takes a
     * boxed Boolean and stores null if it is given null.
     */
    private Boolean hasError = false;
    private String idCurrentStep = null;
    private String idExecutionProcess = null;
    private String idUser = null;
    private String name = null;
    /**
     * Counts and dates are kept as strings, so no numeric or date check happens here and any
     * parsing is left to the caller.
     */
    private String nbEntity = null;
    private String tockenCurrentStep = null;
    private String uidJobExecuted = null;
    private String version = null;

    public String getBusinessKey() {
        return businessKey;
    }

    public JadeProcessStateEnum getCsEtat() {
        return csEtat;
    }

    public String getDate() {
        return date;
    }

    public String getDescription() {
        return description;
    }

    public Boolean getHasError() {
        return hasError;
    }

    /**
     * Reads idExecutionProcess directly, so the generic id and the named execution process id can
     * never differ.
     */
    @Override
    public String getId() {
        return idExecutionProcess;
    }

    public String getIdCurrentStep() {
        return idCurrentStep;
    }

    public String getIdExecutionProcess() {
        return idExecutionProcess;
    }

    public String getIdUser() {
        return idUser;
    }

    public String getName() {
        return name;
    }

    public String getNbEntity() {
        return nbEntity;
    }

    public String getTockenCurrentStep() {
        return tockenCurrentStep;
    }

    public String getUidJobExecuted() {
        return uidJobExecuted;
    }

    public String getVersion() {
        return version;
    }

    public void setBusinessKey(final String businessKey) {
        this.businessKey = businessKey;
    }

    public void setCsEtat(final JadeProcessStateEnum csEtat) {
        this.csEtat = csEtat;
    }

    public void setDate(final String date) {
        this.date = date;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    public void setHasError(final Boolean hasError) {
        this.hasError = hasError;
    }

    /**
     * Writes the same field as setIdExecutionProcess, so whichever of the two is called last wins.
     */
    @Override
    public void setId(final String id) {
        idExecutionProcess = id;
    }

    public void setIdCurrentStep(final String idCurrentStep) {
        this.idCurrentStep = idCurrentStep;
    }

    public void setIdExecutionProcess(final String idExecutionProcess) {
        this.idExecutionProcess = idExecutionProcess;
    }

    public void setIdUser(final String idUser) {
        this.idUser = idUser;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setNbEntity(final String nbEntity) {
        this.nbEntity = nbEntity;
    }

    public void setTockenCurrentStep(final String tockenCurrentStep) {
        this.tockenCurrentStep = tockenCurrentStep;
    }

    public void setUidJobExecuted(final String uidJobExecuted) {
        this.uidJobExecuted = uidJobExecuted;
    }

    public void setVersion(final String version) {
        this.version = version;
    }

	public void setDescriptionSearch(String descriptionSearch) {
		this.descriptionSearch = descriptionSearch;
	}

	public String getDescriptionSearch() {
		return descriptionSearch;
	}

}
