/*
 * Holds the state of one process run as it passes from the command to execution: the stored
 * execution record, the step being run, the entity search, the process-wide properties and the
 * properties of each entity. It is a plain holder with no checks, so any value, null included, can
 * be set.
 */
package ch.brisaren.jade.process.businessimpl.models;

import ch.brisaren.jade.process.business.models.entity.SimpleEntitySearch;
import ch.brisaren.jade.process.business.models.process.SimpleExecutionProcess;
import ch.brisaren.jade.process.business.models.step.SimpleStep;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * Objet de transport entre la commande et l'execution de process
 * </p>
 */
public class JadeProcessExecut {

    private SimpleStep currentStep = null;

    /**
     * Starts as null and stays null until setProperties is called, so callers must check for null
     * before reading from it.
     */
    private Map<Enum<?>, String> properties = null;

    /**
     * Maps a string key to that entity's own properties. Unlike properties it starts as an empty
     * map, so callers can add to it at once. The getter returns this same map, so entries put
     * through it change this object, while the setter replaces the whole map and accepts null.
     */
    private Map<String, Map<Enum<?>, String>> propertiesEntities = new HashMap<String, Map<Enum<?>, String>>();

    private SimpleEntitySearch simpleEntiteSearch = null;

    private SimpleExecutionProcess simpleExecutionProcess = null;

    public SimpleStep getCurrentStep() {
        return currentStep;
    }

    public Map<Enum<?>, String> getProperties() {
        return properties;
    }

    public Map<String, Map<Enum<?>, String>> getPropertiesEntities() {
        return propertiesEntities;
    }

    public SimpleEntitySearch getSimpleEntiteSearch() {
        return simpleEntiteSearch;
    }

    public SimpleExecutionProcess getSimpleExecutionProcess() {
        return simpleExecutionProcess;
    }

    public void setCurrentStep(SimpleStep currentStep) {
        this.currentStep = currentStep;
    }

    public void setProperties(Map<Enum<?>, String> properties) {
        this.properties = properties;
    }

    public void setPropertiesEntities(Map<String, Map<Enum<?>, String>> propertiesEntities) {
        this.propertiesEntities = propertiesEntities;
    }

    public void setSimpleEntiteSearch(SimpleEntitySearch simpleEntiteSearch) {
        this.simpleEntiteSearch = simpleEntiteSearch;
    }

    public void setSimpleExecutionProcess(SimpleExecutionProcess simpleExecutionProcess) {
        this.simpleExecutionProcess = simpleExecutionProcess;
    }
}
