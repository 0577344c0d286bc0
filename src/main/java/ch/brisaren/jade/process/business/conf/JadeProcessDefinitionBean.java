/*
 * Configuration of one process type, as returned by JadeProcessConfManager.getDefinitionPorcess: a
 * population class name, descriptions keyed by string, display settings for columns and values,
 * the steps keyed by string, and two URLs. Every field starts null and is filled only through
 * setters. The maps are stored and returned by reference, so a caller that changes a returned map
 * changes this definition.
 */
package ch.brisaren.jade.process.business.conf;

import java.util.Map;

public class JadeProcessDefinitionBean {

    private String classNamePopulation = null;
    private Map<String, String> description = null;
    /**
     * The values are JadeProcessDisplayColumn objects, which compare by their order, so they can
     * be sorted into column order.
     */
    private Map<String, JadeProcessDisplayColumn> displayTable = null;
    private Map<String, JadeProcessDisplayValue> displayValue = null;
    /**
     * The map fixes no step sequence; each JadeProcessStepBean carries its own Integer order,
     * which may be null.
     */
    private Map<String, JadeProcessStepBean> steps = null;
    private String urlEntite = null;
    private String urlProperties = null;

    public String getClassNamePopulation() {
        return classNamePopulation;
    }

    public Map<String, String> getDescription() {
        return description;
    }

    public Map<String, JadeProcessDisplayColumn> getDisplayTable() {
        return displayTable;
    }

    public Map<String, JadeProcessDisplayValue> getDisplayValue() {
        return displayValue;
    }

    public Map<String, JadeProcessStepBean> getSteps() {
        return steps;
    }

    public String getUrlEntite() {
        return urlEntite;
    }

    public String getUrlProperties() {
        return urlProperties;
    }

    public void setClassNamePopulation(String classNamePopulation) {
        this.classNamePopulation = classNamePopulation;
    }

    public void setDescription(Map<String, String> description) {
        this.description = description;
    }

    public void setDisplayTable(Map<String, JadeProcessDisplayColumn> displayTable) {
        this.displayTable = displayTable;
    }

    public void setDisplayValue(Map<String, JadeProcessDisplayValue> displayValue) {
        this.displayValue = displayValue;
    }

    public void setSteps(Map<String, JadeProcessStepBean> steps) {
        this.steps = steps;
    }

    public void setUrlEntite(String urlEntite) {
        this.urlEntite = urlEntite;
    }

    public void setUrlProperties(String urlProperties) {
        this.urlProperties = urlProperties;
    }

}
