/*
 * Configuration of one step in a process definition, held as a value in the steps map of
 * JadeProcessDefinitionBean. It names the step's class and carries keyed descriptions, an order, a
 * user action, a thread count and five Boolean flags. By default hasButton is true, the other four
 * flags are false, nbThread is 1, and the class name, description, order and userAction are null.
 */
package ch.brisaren.jade.process.business.conf;

import java.util.Map;

public class JadeProcessStepBean {

    private String classNameStep = null;
    private Map<String, String> description = null;
    /**
     * The flags are boxed Boolean, so a setter can store null, and unboxing such a value in a
     * condition throws NullPointerException.
     */
    private Boolean hasButton = true;
    private Boolean hasRollback = false;
    private Boolean isEntityInjectable = false;
    private Boolean isManual = false;
    private Boolean isOptional = false;
    /**
     * A primitive int that cannot be null; it keeps its default of 1 unless setNbThread is called,
     * and no range is enforced, so 0 or a negative value is stored as given.
     */
    private int nbThread = 1;
    /**
     * Unlike nbThread, this is boxed and starts null, so code that sorts steps by it must handle
     * null.
     */
    private Integer order = null;
    private String userAction = null;

    public String getClassNameStep() {
        return classNameStep;
    }

    public Map<String, String> getDescription() {
        return description;
    }

    public Boolean getHasButton() {
        return hasButton;
    }

    public Boolean getHasRollback() {
        return hasRollback;
    }

    public Boolean getIsEntityInjectable() {
        return isEntityInjectable;
    }

    public Boolean getIsManual() {
        return isManual;
    }

    public Boolean getIsOptional() {
        return isOptional;
    }

    public int getNbThread() {
        return nbThread;
    }

    public Integer getOrder() {
        return order;
    }

    public String getUserAction() {
        return userAction;
    }

    public void setClassNameStep(String classNameStep) {
        this.classNameStep = classNameStep;
    }

    public void setDescription(Map<String, String> description) {
        this.description = description;
    }

    public void setHasButton(Boolean hasButton) {
        this.hasButton = hasButton;
    }

    public void setHasRollback(Boolean hasRollback) {
        this.hasRollback = hasRollback;
    }

    public void setIsEntityInjectable(Boolean isEntityInjectable) {
        this.isEntityInjectable = isEntityInjectable;
    }

    public void setIsManual(Boolean isManual) {
        this.isManual = isManual;
    }

    public void setIsOptional(Boolean isOptional) {
        this.isOptional = isOptional;
    }

    public void setNbThread(int nbThread) {
        this.nbThread = nbThread;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    public void setUserAction(String userAction) {
        this.userAction = userAction;
    }

}
