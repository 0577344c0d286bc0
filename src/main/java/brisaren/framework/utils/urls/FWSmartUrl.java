package brisaren.framework.utils.urls;

import brisaren.framework.utils.params.FWParamString;

import java.io.Serializable;

/**
 * Stores add, update and read modes as query parameters of the wrapped FWUrl. Every setter changes
 * that same instance, which getFWUrl returns.
 */
public final class FWSmartUrl implements Serializable {

    private static final String PARAM_METHOD = "_method";
    private static final String PARAM_PROCESS = "process";
    private static final String PARAM_SELECTEDID = "selectedId";

    private static final String PARAM_SELECTEDINDEX = "selectedIndex";
    private static final String PARAM_USERACTION = "userAction";
    private static final String PARAM_VALID = "_valid";
    private static final long serialVersionUID = 1L;
    private static final String VALUE_METHOD_ADD = "add";
    private static final String VALUE_METHOD_UPD = "upd";
    private static final String VALUE_PROCESS_LAUNCHED = "launched";
    private static final String VALUE_VALID_ERROR = "error";

    private FWUrl internalUrl = null;

    public FWSmartUrl(FWUrl anUrl) throws NullPointerException {
        super();

        // Rejecting null here lets every other method use internalUrl without checks.
        if (anUrl == null) {
            throw new NullPointerException("Cannot handle a [null] url.");
        } else {
            internalUrl = anUrl;
        }
    }

    /**
     * remove the PARAM_METHOD from the internal url.
     */
    private void clearMethod() {
        // Removing before each add keeps an earlier mode value from staying beside the new one.
        internalUrl.removeParam(PARAM_METHOD);
    }

    /**
     * Accesseur de l'internal url
     */
    public FWUrl getFWUrl() {
        return internalUrl;
    }

    /**
     * retrieve the value of a parameter of the internal url.
     * 
     * @param aKey
     *            the id of the value to get.
     * @return the value for the aKey, or null.
     */
    private String getParamValue(String aKey) {
        String result = null;
        FWParamString param = null;

        param = internalUrl.getParam(aKey);

        if (param != null) {
            // Null when the parameter is absent. An empty value is still returned as a non-null
            // string.
            result = (String) param.getValue();
        }

        return result;
    }

    /**
     * The retrieved values can be null.
     * 
     * @return the PARAM_SELECTEDID value
     */
    public String getSelectedId() {
        return getParamValue(PARAM_SELECTEDID);
    }

    /**
     * The retrieved values can be null.
     * 
     * @return the PARAM_USERACTION value
     */
    public String getUserAction() {
        return getParamValue(PARAM_USERACTION);
    }

    /**
     * @return true if the PARAM_SELECTEDINDEX has been set.
     */
    public boolean hasSelectedFromSL() {
        // Only presence counts, so selectedIndex with an empty value still returns true.
        return getParamValue(PARAM_SELECTEDINDEX) != null;
    }

    /**
     * Indicates wheter the PARAM_METHOD is set to add. The retrieved values can be null.
     * 
     * @return true only if the retrieved value is VALUE_METHOD_ADD
     */
    public boolean isAdd() {
        return VALUE_METHOD_ADD.equals(getParamValue(PARAM_METHOD));
    }

    /**
     * Test whether the PROCESS value is set to VALUE_PROCESS_LAUNCHED. The retrieved values can be null.
     * 
     * @return true only if the retrieved value is VALUE_PROCESS_LAUNCHED
     */
    public boolean isProcessLaunched() {
        return VALUE_PROCESS_LAUNCHED.equals(getParamValue(PARAM_PROCESS));
    }

    /**
     * Indicates wheter the PARAM_METHOD is set to update. The retrieved values can be null.
     * 
     * @return true only if the retrieved value is VALUE_METHOD_UPD
     */
    public boolean isUpd() {
        return VALUE_METHOD_UPD.equals(getParamValue(PARAM_METHOD));
    }

    /**
     * Set this SmartUrl to the add state.
     */
    public void setToAdd() {
        // self consistency.
        clearMethod();

        // ensure add mode.
        internalUrl.addParam(new FWParamString(PARAM_METHOD, VALUE_METHOD_ADD));
    }

    /**
     * The variable must be set to true only if a details screen is "fake" read-only enabled. (Accessed by a read user
     * right, but provide edit button to switch into edition mode).
     * 
     * @param editable
     *            is set to true if a details screen is in "fake" read-only mode
     */
    public void setToRead(boolean editable) {
        // self consistency.
        clearMethod();
        // Both markers are dropped first, so a non-editable read leaves neither _method nor
        // _valid.
        internalUrl.removeParam(PARAM_VALID);

        // Editable read ends with _method=upd and _valid=error on the URL.
        if (editable) {
            // ensure update mode.
            setToUpd();

            // ensure fake mode.
            internalUrl.addParam(new FWParamString(PARAM_VALID, VALUE_VALID_ERROR));
        }
    }

    /**
     * Set this SmartUrl to the update state.
     */
    public void setToUpd() {
        // self consistency.
        clearMethod();

        // ensure update mode.
        internalUrl.addParam(new FWParamString(PARAM_METHOD, VALUE_METHOD_UPD));
    }
}
