/*
 * Base entity for records that have a validity period (a start and an end date) and a state
 * relative to today: ACTUAL, FUTUR or HISTORY. The dates are held as BigDecimal values from
 * JADate.toAMJ. The start date is also the primary key, and keyDateStart keeps the stored key so
 * the row can still be found after dateStart changes. Before add and update, the entity enforces
 * date rules and asks an FWSecureHistories manager, attached with setHistories, whether another
 * record overlaps the period; after add, retrieve and update, it recomputes the state. Every hook
 * does nothing when FWSecureHistoryConstants.isINUSE() is false.
 */
package brisaren.framework.secure.history;

import brisaren.globall.db.BApplication;
import brisaren.globall.db.BEntity;
import brisaren.globall.db.BStatement;
import brisaren.globall.db.BTransaction;
import brisaren.globall.util.JACalendar;
import brisaren.globall.util.JACalendarGregorianStandard;
import brisaren.globall.util.JADate;
import brisaren.jade.common.JadeCodingUtil;

abstract public class FWSecureHistory extends BEntity {

    /**
     * State names shared with FWSecureHistories.setForState and _getWhere; ALL is only a query
     * filter, and checkState never assigns it.
     */
    public final static java.lang.String ACTUAL = "ACTUAL";

    public final static java.lang.String ALL = "ALL";

    public final static java.lang.String FUTUR = "FUTUR";
    public final static java.lang.String HISTORY = "HISTORY";
    private java.math.BigDecimal dateEnd = null;
    private java.math.BigDecimal dateStart = null;
    private FWSecureHistories histories = null;
    /**
     * Start date as stored in the table and written as the primary key. It is set in
     * _readProperties, _beforeRetrieve, _afterUpdate, and in _beforeAdd once all checks pass.
     */
    private java.math.BigDecimal keyDateStart = null;
    /**
     * Set only by checkState, so it stays null until an after-hook runs; with a null state,
     * _beforeUpdate takes the future-record branch.
     */
    private java.lang.String state = null;
    private java.lang.String tableDateEnd = "FDATEE";
    private java.lang.String tableDateStart = "KDATES";

    public FWSecureHistory() {
        super();
    }

    @Override
    final protected void _afterAdd(BTransaction transaction) throws Exception {

        if (!FWSecureHistoryConstants.isINUSE()) {
            return;
        }

        checkState();
    }

    @Override
    final protected void _afterRetrieve(BTransaction transaction) throws Exception {

        if (!FWSecureHistoryConstants.isINUSE()) {
            return;
        }

        checkState();
    }

    @Override
    final protected void _afterUpdate(BTransaction transaction) throws Exception {

        if (!FWSecureHistoryConstants.isINUSE()) {
            return;
        }

        checkState();
        // Updates the key after the write, so later updates find the row under its new start date.
        this.keyDateStart = this.dateStart;
    }

    @Override
    protected void _beforeAdd(BTransaction transaction) throws Exception {

        if (!FWSecureHistoryConstants.isINUSE()) {
            return;
        }

        // Add rules, checked in order, and only the first failure is reported: the start date
        // cannot be before today, the end date cannot be before the start date, and no other
        // record may overlap the period.
        JADate today = JACalendar.today();
        JADate ds = new JADate(this.dateStart);
        JADate de = new JADate(this.dateEnd);

        if (ds.toLong() < today.toLong()) {
            _addError(transaction, "ERROR Record with a starting date < today can not be added");
            return;
        }

        if (de.toLong() < ds.toLong()) {
            _addError(transaction, "ERROR Record with an ending date < starting date can not be added");
            return;
        }

        // checkPeriod receives the '.'-formatted dates, which the manager's setForDateStart and
        // setForDateEnd parse back.
        if (checkPeriod(transaction, getDateStart(), getDateEnd())) {
            _addError(transaction, "ERROR Record including this period is already existing");
            return;
        }

        // Set only after every check passes; the new row's key is its start date.
        this.keyDateStart = this.dateStart;
    }

    @Override
    protected void _beforeDelete(BTransaction transaction) throws Exception {

        if (!FWSecureHistoryConstants.isINUSE()) {
            return;
        }

        JADate today = JACalendar.today();
        JADate ds = new JADate(this.dateStart);

        // Only future records can be deleted; a start date equal to today already counts as
        // actual.
        if (ds.toLong() <= today.toLong()) {
            _addError(transaction, "ERROR History or actual record can not be deleted");
            return;
        }
    }

    @Override
    protected void _beforeRetrieve(BTransaction transaction) throws Exception {

        if (!FWSecureHistoryConstants.isINUSE()) {
            return;
        }

        // Uses the start date set by the caller as the key value for this retrieval.
        this.keyDateStart = this.dateStart;
    }

    @Override
    protected void _beforeUpdate(BTransaction transaction) throws Exception {

        if (!FWSecureHistoryConstants.isINUSE()) {
            return;
        }

        // Update rules depend on the state from the last checkState. History rows cannot change.
        // Actual rows keep their start date and cannot end before today. Other rows, future ones
        // or those with no state yet, follow the add rules.
        JADate today = JACalendar.today();
        JADate ds = new JADate(this.dateStart);
        JADate de = new JADate(this.dateEnd);

        // Record historique : update interdit
        if (HISTORY.equals(this.state)) {
            _addError(transaction, "ERROR History record can not be updated");
            return;
        }

        // Record actuel
        else if (ACTUAL.equals(this.state)) {

            // Date de debut d'un record actuel ne peut etre modifie
            if (this.dateStart.compareTo(this.keyDateStart) != 0) {
                // Compares dateStart with keyDateStart to detect a changed start date, so
                // keyDateStart must already be set by a read or a retrieve.
                _addError(transaction, "ERROR The starting date of an actual record can not be updated");
                return;
            }

            // Date de fin d'un record actuel ne peut etre < today
            else if (de.toLong() < today.toLong()) {
                _addError(transaction, "ERROR The ending date of an actual record can not be < today");
                return;
            }

            // Vérification de la période
            else if (checkPeriod(transaction, getDateStart(), getDateEnd())) {
                // checkPeriod ignores a single match that is this same record, so an actual record
                // whose period overlaps only itself passes.
                _addError(transaction, "ERROR Record including this period is already existing");
                return;
            }

        }

        // Record le futur
        else {

            // Date de debut d'un record dans le future ne peut etre < a today
            if (ds.toLong() < today.toLong()) {
                _addError(transaction, "ERROR The starting date can not be < today");
                return;
            }

            // Date de fin d'un record dans le futur ne peut etre < a la date de debut
            else if (de.toLong() < ds.toLong()) {
                _addError(transaction, "ERROR The ending date can not be < start date");
                return;
            }

            // Vérification de la période
            else if (checkPeriod(transaction, getDateStart(), getDateEnd())) {
                _addError(transaction, "ERROR Record including this period is already existing");
                return;
            }

        }

    }

    /**
     * @return the key start date as a yyyyMMdd string, or null
     */
    final protected java.lang.String _getKeyDateStart() {

        // Returns null when history is off or the key cannot be formatted; checkPeriod compares
        // this yyyyMMdd string to tell this record apart from others.
        if (!FWSecureHistoryConstants.isINUSE()) {
            return null;
        }

        try {
            JADate today = new JADate(this.keyDateStart);
            return today.toStrAMJ();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void _init() {
        super._init();

        if (!FWSecureHistoryConstants.isINUSE()) {
            return;
        }

        try {
            BApplication application = getSession().getApplication();
            if (application != null) {
                tableDateEnd = application.getProperty("table.secure.groupuser.dateend", tableDateEnd);
                tableDateStart = application.getProperty("table.secure.groupuser.datestart", tableDateStart);
            }
        } catch (Exception e) {
            JadeCodingUtil.catchException(this, "_init", e);
        }

    }

    @Override
    protected void _readProperties(BStatement statement) throws Exception {

        if (!FWSecureHistoryConstants.isINUSE()) {
            return;
        }

        this.dateEnd = statement.dbReadBigDecimal(tableDateEnd);
        this.dateStart = statement.dbReadBigDecimal(tableDateStart);
        // The key copy is read from the same column, so the in-memory key matches the stored row.
        this.keyDateStart = statement.dbReadBigDecimal(tableDateStart);

    }

    @Override
    protected void _validate(BStatement statement) {

        if (!FWSecureHistoryConstants.isINUSE()) {
            return;
        }

        // getSqlDateStart and getSqlDateEnd return null for a missing or unconvertible date, which
        // is passed to _propertyMandatory with these messages.
        _propertyMandatory(statement.getTransaction(), getSqlDateStart(), "ERROR Invalid date start");
        _propertyMandatory(statement.getTransaction(), getSqlDateEnd(), "ERROR Invalid date end");
    }

    @Override
    protected void _writePrimaryKey(BStatement statement) throws Exception {

        if (!FWSecureHistoryConstants.isINUSE()) {
            return;
        }

        // The key uses keyDateStart, not dateStart, so an update that moves the start date still
        // targets the original row.
        statement.writeKey(tableDateStart,
                this._dbWriteBigDecimal(statement.getTransaction(), _getKeyDateStart(), "Date start"));
    }

    @Override
    protected void _writeProperties(BStatement statement) throws Exception {

        if (!FWSecureHistoryConstants.isINUSE()) {
            return;
        }

        // Writes the current dates, which may differ from the key while the start date is being
        // changed.
        statement.writeField(tableDateEnd, this._dbWriteBigDecimal(statement.getTransaction(), getSqlDateEnd(),
                "Date end"));
        statement.writeField(tableDateStart, this._dbWriteBigDecimal(statement.getTransaction(), getSqlDateStart(),
                "Date start"));
    }

    /**
     * Checks whether another record already covers the given period.
     *
     * @return boolean
     * @param transaction
     *            brisaren.globall.db.BTransaction
     * @param dateS
     *            String
     * @param dateE
     *            String
     */
    private boolean checkPeriod(BTransaction transaction, java.lang.String dateS, java.lang.String dateE)
            throws Exception {

        // Without a manager, this reports an error but returns false, so the caller does not also
        // add the overlap error.
        if (histories == null) {
            _addError(transaction, "ERROR History manager is not setted. Can't verify for histories");
            return false;
        } else {

            // Reuses the shared manager on every call. Its state filter is left as it was, but
            // _getWhere uses the overlap clause once both dates convert.
            histories.setSession(getSession());
            histories.setForDateStart(dateS);
            histories.setForDateEnd(dateE);
            histories.find(transaction);

            // No match means the period is free. Exactly one match is allowed only if it has this
            // record's key start date, meaning it is this record. Any other count, or a null key,
            // counts as an overlap. For example, updating a record that overlaps only itself gives
            // a count of 1 with equal keys, so false.
            int count = histories.getSize();
            if (count == 0) {
                return false;
            } else if (count == 1) {
                FWSecureHistory entity = (FWSecureHistory) histories.getFirstEntity();
                String kds = _getKeyDateStart();
                if ((kds != null) && kds.equals(entity._getKeyDateStart())) {
                    return false;
                }
            }

            return true;
        }

    }

    private void checkState() throws Exception {

        // Both ends count as actual: a start or end equal to today gives ACTUAL. A start after
        // today gives FUTUR, and anything else, meaning an end before today, gives HISTORY.
        JADate today = JACalendar.today();
        JADate ds = new JADate(this.dateStart);
        JADate de = new JADate(this.dateEnd);

        // Record actuel
        if ((ds.toLong() <= today.toLong()) && (today.toLong() <= de.toLong())) {
            state = ACTUAL;
        }
        // Record le future
        else if (ds.toLong() > today.toLong()) {
            state = FUTUR;
        }
        // Record historique
        else {
            state = HISTORY;
        }

    }

    /**
     * Returns the dateEnd. @return String
     */
    final public java.lang.String getDateEnd() {
        // Formats with '.' separators, or returns null when JADate cannot handle the stored value.
        try {
            JADate today = new JADate(dateEnd);
            return today.toStr(".");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns the dateStart. @return String
     */
    final public java.lang.String getDateStart() {
        try {
            JADate today = new JADate(dateStart);
            return today.toStr(".");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns the dateEnd. @return String
     */
    private java.lang.String getSqlDateEnd() {
        // Returns the yyyyMMdd form used for SQL and validation, or null when conversion fails.
        try {
            JADate today = new JADate(dateEnd);
            return today.toStrAMJ();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns the dateStart. @return String
     */
    private java.lang.String getSqlDateStart() {
        try {
            JADate today = new JADate(dateStart);
            return today.toStrAMJ();
        } catch (Exception e) {
            return null;
        }
    }

    final public java.lang.String getState() {

        return state;
    }

    /**
     * Sets the dateEnd. @param newDateEnd The dateEnd to set
     */
    final public void setDateEnd(java.lang.String newDateEnd) {
        // Unlike setRawDateEnd, a value that parses but fails the Gregorian validity check is
        // rejected, leaving dateEnd null so that _validate reports it.
        try {
            JADate today = new JADate(newDateEnd);
            JACalendarGregorianStandard calendar = new JACalendarGregorianStandard();
            if (calendar.isValid(today)) {
                dateEnd = today.toAMJ();
            } else {
                dateEnd = null;
            }
        } catch (Exception e) {
            dateEnd = null;
        }
    }

    /**
     * Sets the dateStart. @param newDateStart The dateStart to set
     */
    final public void setDateStart(java.lang.String newDateStart) {
        try {
            JADate today = new JADate(newDateStart);
            JACalendarGregorianStandard calendar = new JACalendarGregorianStandard();
            if (calendar.isValid(today)) {
                dateStart = today.toAMJ();
            } else {
                dateStart = null;
            }
        } catch (Exception e) {
            dateStart = null;
        }
    }

    /**
     * @param newHistories
     *            FWSecureHistories
     */
    final public void setHistories(FWSecureHistories newHistories) {
        // Must be called before add or update; otherwise checkPeriod reports an error.
        histories = newHistories;
    }

    /**
     * Sets the dateEnd. @param newDateEnd The dateEnd to set
     */
    final public void setRawDateEnd(java.lang.String newDateEnd) {
        // Stores any value JADate accepts, without the Gregorian validity check that setDateEnd
        // applies.
        try {
            JADate today = new JADate(newDateEnd);
            dateEnd = today.toAMJ();
        } catch (Exception e) {
            dateEnd = null;
        }
    }

    /**
     * Sets the dateStart. @param newDateStart The dateStart to set
     */
    final public void setRawDateStart(java.lang.String newDateStart) {
        try {
            JADate today = new JADate(newDateStart);
            dateStart = today.toAMJ();
        } catch (Exception e) {
            dateStart = null;
        }
    }
}
