/*
 * Groups what one process needs at run time: its name, the user id, the population, properties
 * keyed by enum constant and steps keyed by string. Setters store the given references as they
 * are, and every field stays null until it is set.
 */
package ch.brisaren.jade.process.business.handler;

import ch.brisaren.jade.process.business.interfaceProcess.population.JadeProcessPopulationInterface;

import java.util.HashMap;
import java.util.Map;

public class JadeProcessHandler {

    private String idUser = null;

    private String key = null;

    private JadeProcessPopulationInterface population = null;

    private HashMap<Enum<?>, String> properties = null;

    /**
     * Each value pairs a step's implementation with its bean and its stored step.
     */
    private Map<String, JadeProcessStepHandler> steps = null;

    public String getIdUser() {
        return idUser;
    }

    /**
     * The name is kept in the key field, which setName writes.
     */
    public String getName() {
        return key;
    }

    public JadeProcessPopulationInterface getPopulation() {
        return population;
    }

    public HashMap<Enum<?>, String> getProperties() {
        return properties;
    }

    public Map<String, JadeProcessStepHandler> getSteps() {
        return steps;
    }

    public void setIdUser(String idUser) {
        this.idUser = idUser;
    }

    public void setName(String name) {
        key = name;
    }

    public void setPopulation(JadeProcessPopulationInterface population) {
        this.population = population;
    }

    public void setProperties(HashMap<Enum<?>, String> properties) {
        this.properties = properties;
    }

    public void setSteps(Map<String, JadeProcessStepHandler> steps) {
        this.steps = steps;
    }

}
