package brisaren.jade.pm.message;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

/**
 * Class pour transférer les informations d'une configuration du moniteur de performance, sous forme sérialisable.
 */
public class JadePerformanceMonitorConfigurationInfo implements Serializable {

    /**
     * Serialized form version; a change makes earlier serialized instances unreadable.
     */
    private static final long serialVersionUID = 1L;

    // collect types définis dans la conf (componentId, objectId, ...)
    private List collectTypes = null;
    private String configurationId = null;
    /**
     * Transient: the thread set is not serialized, so an instance read back from a stream returns
     * null from getCurrentThreads until it is set again.
     */
    private transient Set currentThreads = null;
    private boolean details = false;

    /**
     * Constructor for JadePerformanceMonitorConfigurationInfo.
     */
    public JadePerformanceMonitorConfigurationInfo() {
        super();
    }

    /**
     * Returns the collectTypes.
     * @return List
     */
    public final List getCollectTypes() {
        return collectTypes;
    }

    /**
     * Returns the configurationId.
     * @return String
     */
    public final String getConfigurationId() {
        return configurationId;
    }

    /**
     * Returns the currentThreads.
     * @return Set
     */
    public final Set getCurrentThreads() {
        return currentThreads;
    }

    /**
     * Reports the details flag as set by setDetails; false by default.
     */
    public final boolean hasDetails() {
        return details;
    }

    /**
     * Sets the collectTypes.
     * @param collectTypes The collectTypes to set
     */
    public final void setCollectTypes(List collectTypes) {
        // The list is stored as passed, so changes the caller makes later show through
        // getCollectTypes.
        this.collectTypes = collectTypes;
    }

    /**
     * Sets the configurationId.
     * @param configurationId The configurationId to set
     */
    public final void setConfigurationId(String configurationId) {
        this.configurationId = configurationId;
    }

    /**
     * Sets the currentThreads.
     * @param currentThreads The currentThreads to set
     */
    public final void setCurrentThreads(Set currentThreads) {
        this.currentThreads = currentThreads;
    }

    public final void setDetails(boolean details) {
        this.details = details;
    }

}
