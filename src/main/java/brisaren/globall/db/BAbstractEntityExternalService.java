/*
 * Base for entity external services, holding one switch per entity hook (before and after add,
 * delete, retrieve and update, plus validate), read from Properties. setInstanceProperties clears
 * every switch, then reads each one from its key with false as the default and logs the result.
 * Subclasses ask through the _isXxx(entity) methods. When ignoreWhenLeaf is on, those methods
 * answer false for any entity other than the one BEntityThreadTracker reports as current, so hooks
 * fire only for that entity or when no entity is tracked. contextName is a free label that is also
 * used by toString.
 */
package brisaren.globall.db;

import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.log.JadeLogger;

import java.util.Properties;

public abstract class BAbstractEntityExternalService implements BIEntityExternalService {

    // +---------------------------------------------------------------------------------------------------------------------
    // + PRIVATE PROPERTIES
    // +---------------------------------------------------------------------------------------------------------------------

    private final static String PROPERTY_AFTER_ADD = "afterAdd";
    /**
     * Keys looked up by setInstanceProperties; Properties.getProperty matches them
     * case-sensitively.
     */
    private final static String PROPERTY_AFTER_DELETE = "afterDelete";
    private final static String PROPERTY_AFTER_RETRIEVE = "afterRetrieve";
    private final static String PROPERTY_AFTER_UPDATE = "afterUpdate";
    private final static String PROPERTY_BEFORE_ADD = "beforeAdd";
    private final static String PROPERTY_BEFORE_DELETE = "beforeDelete";
    private final static String PROPERTY_BEFORE_RETRIEVE = "beforeRetrieve";
    private final static String PROPERTY_BEFORE_UPDATE = "beforeUpdate";
    private final static String PROPERTY_IGNORE_WHEN_LEAF = "ignoreWhenLeaf";
    private final static String PROPERTY_VALIDATE = "validate";
    private final static String PROPERTY_VERBOSE = "verbose";

    /**
     * Every switch starts false and changes only in setInstanceProperties, except verbose, which
     * setVerbose can also set.
     */
    private boolean afterAdd = false;
    private boolean afterDelete = false;
    private boolean afterRetrieve = false;
    private boolean afterUpdate = false;
    private boolean beforeAdd = false;
    private boolean beforeDelete = false;
    private boolean beforeRetrieve = false;
    private boolean beforeUpdate = false;
    private String contextName = null;
    private boolean ignoreWhenLeaf = false;
    private boolean validate = false;
    private boolean verbose = false;

    // +---------------------------------------------------------------------------------------------------------------------
    // + PROTECTED METHODS
    // +---------------------------------------------------------------------------------------------------------------------

    protected final boolean _ignoreLeaf(BEntity entity) {
        // Example: with entity A tracked as current, a query for B returns true, meaning the hook
        // is skipped; a query for A, or any query when nothing is tracked, returns false.
        if (_ignoreWhenLeaf()) {
            BEntity currentEntity = BEntityThreadTracker.getCurrentEntity();

            if ((currentEntity != null) && (currentEntity != entity)) {
                return true;
            }
        }

        return false;
    }

    protected final boolean _ignoreWhenLeaf() {
        return ignoreWhenLeaf;
    }

    /**
     * Each _isXxx method follows the same pattern: it is false when _ignoreLeaf skips the entity,
     * and otherwise it returns the configured switch.
     */
    protected final boolean _isAfterAdd(BEntity entity) {
        if (_ignoreLeaf(entity)) {
            return false;
        }

        return afterAdd;
    }

    protected final boolean _isAfterDelete(BEntity entity) {
        if (_ignoreLeaf(entity)) {
            return false;
        }

        return afterDelete;
    }

    protected final boolean _isAfterRetrieve(BEntity entity) {
        if (_ignoreLeaf(entity)) {
            return false;
        }

        return afterRetrieve;
    }

    protected final boolean _isAfterUpdate(BEntity entity) {
        if (_ignoreLeaf(entity)) {
            return false;
        }

        return afterUpdate;
    }

    protected final boolean _isBeforeAdd(BEntity entity) {
        if (_ignoreLeaf(entity)) {
            return false;
        }

        return beforeAdd;
    }

    protected final boolean _isBeforeDelete(BEntity entity) {
        if (_ignoreLeaf(entity)) {
            return false;
        }

        return beforeDelete;
    }

    protected final boolean _isBeforeRetrieve(BEntity entity) {
        if (_ignoreLeaf(entity)) {
            return false;
        }

        return beforeRetrieve;
    }

    protected final boolean _isBeforeUpdate(BEntity entity) {
        if (_ignoreLeaf(entity)) {
            return false;
        }

        return beforeUpdate;
    }

    /**
     * Validation is subject to the same leaf rule as the other hooks.
     */
    protected final boolean _isValidate(BEntity entity) {
        if (_ignoreLeaf(entity)) {
            return false;
        }

        return validate;
    }

    // +---------------------------------------------------------------------------------------------------------------------
    // + PUBLIC METHODS
    // +---------------------------------------------------------------------------------------------------------------------

    @Override
    public String getContextName() {
        return contextName;
    }

    public final boolean isVerbose() {
        return verbose;
    }

    @Override
    public void setContextName(String newContextName) {
        contextName = newContextName;
    }

    public void setInstanceProperties(Properties properties) {
        JadeLogger.info(this, "      INITIALIZING " + getClass().getName() + ":");

        // Every switch is cleared before any property is read, so if reading stops with an
        // exception, for example on a null properties argument, each switch not yet read stays
        // false.
        verbose = false;

        afterAdd = false;
        afterDelete = false;
        afterRetrieve = false;
        afterUpdate = false;
        beforeAdd = false;
        beforeDelete = false;
        beforeRetrieve = false;
        beforeUpdate = false;

        validate = false;

        ignoreWhenLeaf = false;

        // An absent key yields the default false; the accepted text forms depend on
        // JadeStringUtil.parseBoolean.
        verbose = JadeStringUtil.parseBoolean(properties.getProperty(BAbstractEntityExternalService.PROPERTY_VERBOSE),
                false);
        JadeLogger.info(this, "      - verbose=" + verbose);

        afterAdd = JadeStringUtil.parseBoolean(
                properties.getProperty(BAbstractEntityExternalService.PROPERTY_AFTER_ADD), false);
        JadeLogger.info(this, "      - afterAdd=" + afterAdd);

        afterDelete = JadeStringUtil.parseBoolean(properties
                .getProperty(BAbstractEntityExternalService.PROPERTY_AFTER_DELETE), false);
        JadeLogger.info(this, "      - afterDelete=" + afterDelete);

        afterRetrieve = JadeStringUtil.parseBoolean(properties
                .getProperty(BAbstractEntityExternalService.PROPERTY_AFTER_RETRIEVE), false);
        JadeLogger.info(this, "      - afterRetrieve=" + afterRetrieve);

        afterUpdate = JadeStringUtil.parseBoolean(properties
                .getProperty(BAbstractEntityExternalService.PROPERTY_AFTER_UPDATE), false);
        JadeLogger.info(this, "      - afterUpdate=" + afterUpdate);

        beforeAdd = JadeStringUtil.parseBoolean(properties.getProperty(BAbstractEntityExternalService.PROPERTY_BEFORE_ADD),
                false);
        JadeLogger.info(this, "      - beforeAdd=" + beforeAdd);

        beforeDelete = JadeStringUtil.parseBoolean(properties
                .getProperty(BAbstractEntityExternalService.PROPERTY_BEFORE_DELETE), false);
        JadeLogger.info(this, "      - beforeDelete=" + beforeDelete);

        beforeRetrieve = JadeStringUtil.parseBoolean(properties
                .getProperty(BAbstractEntityExternalService.PROPERTY_BEFORE_RETRIEVE), false);
        JadeLogger.info(this, "      - beforeRetrieve=" + beforeRetrieve);

        beforeUpdate = JadeStringUtil.parseBoolean(properties
                .getProperty(BAbstractEntityExternalService.PROPERTY_BEFORE_UPDATE), false);
        JadeLogger.info(this, "      - beforeUpdate=" + beforeUpdate);

        validate = JadeStringUtil.parseBoolean(properties.getProperty(BAbstractEntityExternalService.PROPERTY_VALIDATE),
                false);
        JadeLogger.info(this, "      - validate=" + validate);

        // ignoreWhenLeaf is read last but is consulted on every later hook query through
        // _ignoreLeaf.
        ignoreWhenLeaf = JadeStringUtil.parseBoolean(properties
                .getProperty(BAbstractEntityExternalService.PROPERTY_IGNORE_WHEN_LEAF), false);
        JadeLogger.info(this, "      - ignoreWhenLeaf=" + ignoreWhenLeaf);
    }

    /**
     * This value holds only until the next setInstanceProperties call, which reads verbose again
     * from the properties.
     */
    public final void setVerbose(boolean newVerbose) {
        verbose = newVerbose;
    }

    @Override
    public String toString() {
        // The context name is wrapped in double quotes, so a name x prints as "x", and an unset
        // name prints as "null".
        return "\"" + getContextName() + "\"";
    }
}
