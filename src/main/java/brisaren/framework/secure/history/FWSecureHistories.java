/*
 * Builds the date part of the query for records that have a validity period, for subclasses to
 * extend. When both a start and an end filter date are set, it matches records whose stored period
 * overlaps that range. Otherwise it filters by the record's state relative to today: ACTUAL,
 * HISTORY, FUTUR, or ALL for no filter. Filter dates are held as BigDecimal values from
 * JADate.toAMJ and turned back into yyyyMMdd strings for SQL. When
 * FWSecureHistoryConstants.isINUSE() is false, ordering, filtering and column setup are all
 * skipped.
 */
package brisaren.framework.secure.history;

import brisaren.globall.db.BApplication;
import brisaren.globall.db.BManager;
import brisaren.globall.db.BStatement;
import brisaren.globall.util.JACalendar;
import brisaren.globall.util.JADate;
import brisaren.jade.common.JadeCodingUtil;

abstract public class FWSecureHistories extends BManager {

    private java.math.BigDecimal forDateEnd = null;
    private java.math.BigDecimal forDateStart = null;
    private java.lang.String forState = "ACTUAL";

    private java.lang.String tableDateEnd = "FDATEE";
    private java.lang.String tableDateStart = "KDATES";

    public FWSecureHistories() {
        super();
    }

    @Override
    protected String _getOrder(BStatement statement) {
        if (!FWSecureHistoryConstants.isINUSE()) {
            return "";
        } else {
            // Sorts by start date, then by end date, using the configured column names.
            return tableDateStart + "," + tableDateEnd;
        }
    }

    @Override
    protected String _getWhere(BStatement statement) {
        if (!FWSecureHistoryConstants.isINUSE()) {
            return "";
        } else {

            String sqlWhere = "";

            String dateS = getSqlForDateStart();
            String dateE = getSqlForDateEnd();

            // The overlap query needs both dates present and non-zero. If either is null (unset or
            // not convertible), empty, or all zeros, the state filter is used instead.
            if ((dateS == null) || dateS.equals("") || dateS.equals("00000000") || (dateE == null) || dateE.equals("")
                    || dateE.equals("00000000")) {

                // Requete standard sur l'etat de l'enregistrement
                String state = getForState();
                // Today's date is inserted as a bare number, so the comparisons are numeric
                // against the date columns. With T as today's toStrAMJ value, HISTORY gives (T >
                // KDATES AND T > FDATEE).
                JADate today = JACalendar.today();
                String s = today.toStrAMJ();

                // ALL adds no condition and returns every record.
                if (!FWSecureHistory.ALL.equals(state)) {
                    if (FWSecureHistory.HISTORY.equals(state)) {
                        if (sqlWhere.length() != 0) {
                            sqlWhere += " AND ";
                        }
                        sqlWhere += "(" + s + " > " + tableDateStart + " AND " + s + " > " + tableDateEnd + ")";
                    } else if (FWSecureHistory.FUTUR.equals(state)) {
                        if (sqlWhere.length() != 0) {
                            sqlWhere += " AND ";
                        }
                        // FUTUR means both stored dates are after today.
                        sqlWhere += "(" + s + " < " + tableDateStart + " AND " + s + " < " + tableDateEnd + ")";
                    } else {
                        if (sqlWhere.length() != 0) {
                            sqlWhere += " AND ";
                        }
                        // ACTUAL, the default, matches periods that contain today, with both ends
                        // included.
                        sqlWhere += "(" + s + " BETWEEN " + tableDateStart + " AND " + tableDateEnd + ")";
                    }
                }

            } else {
                // Requete speciale sur les date

                if (sqlWhere.length() != 0) {
                    sqlWhere += " AND ";
                }

                // Matches records whose stored period contains the given start date or the given
                // end date, or starts within the given range, with inclusive bounds.
                sqlWhere += "((" + dateS + " BETWEEN " + tableDateStart + " AND " + tableDateEnd + ")" + " OR (" + dateE
                        + " BETWEEN " + tableDateStart + " AND " + tableDateEnd + ")" + " OR (" + tableDateStart
                        + " BETWEEN " + dateS + " AND " + dateE + "))";

            }

            return sqlWhere;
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
                // Uses the same groupuser property keys as FWSecureHistory, so the manager and its
                // entities agree on the column names.
                tableDateEnd = application.getProperty("table.secure.groupuser.dateend", tableDateEnd);
                tableDateStart = application.getProperty("table.secure.groupuser.datestart", tableDateStart);
            }
        } catch (Exception e) {
            JadeCodingUtil.catchException(this, "_init", e);
        }

    }

    /**
     * Returns the forDateEnd. @return String
     */
    final public java.lang.String getForDateEnd() {
        // Returns the filter date with '.' separators, or null if JADate cannot build or format
        // the stored value.
        try {
            JADate today = new JADate(forDateEnd);
            return today.toStr(".");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns the forDateStart. @return String
     */
    final public java.lang.String getForDateStart() {
        try {
            JADate today = new JADate(forDateStart);
            return today.toStr(".");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns the forState. @return String
     */
    final public java.lang.String getForState() {
        return forState;
    }

    /**
     * Returns the forDateEnd. @return String
     */
    private java.lang.String getSqlForDateEnd() {
        // The null check comes first, so an unset filter gives null, which _getWhere treats as no
        // date filter.
        if (forDateEnd == null) {
            return null;
        }

        try {
            JADate today = new JADate(forDateEnd);
            return today.toStrAMJ();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns the forDateStart. @return String
     */
    private java.lang.String getSqlForDateStart() {
        if (forDateStart == null) {
            return null;
        }

        try {
            JADate today = new JADate(forDateStart);
            return today.toStrAMJ();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Sets the forDateEnd. @param newForDateEnd The forDateEnd to set
     */
    final public void setForDateEnd(java.lang.String newForDateEnd) {

        // Null or empty input keeps the previous filter date rather than clearing it; input that
        // fails to parse clears it.
        if ((newForDateEnd == null) || newForDateEnd.equals("")) {
            return;
        }

        try {
            JADate date = new JADate(newForDateEnd);
            // Stored in AMJ form; getForDateEnd and getSqlForDateEnd convert it back to strings.
            forDateEnd = date.toAMJ();
        } catch (Exception e) {
            forDateEnd = null;
        }

    }

    /**
     * Sets the forDateStart. @param newForDateStart The forDateStart to set
     */
    final public void setForDateStart(java.lang.String newForDateStart) {

        if ((newForDateStart == null) || newForDateStart.equals("")) {
            return;
        }

        try {
            JADate date = new JADate(newForDateStart);
            forDateStart = date.toAMJ();
        } catch (Exception e) {
            forDateStart = null;
        }

    }

    /**
     * Sets the forState. @param newForState The forState to set
     */
    final public void setForState(java.lang.String newForState) {

        // Matching ignores case and stores the standard constant. Null or any other value resets
        // the state to ACTUAL, so forState is never null.
        if ((newForState != null) && FWSecureHistory.HISTORY.equalsIgnoreCase(newForState)) {
            forState = FWSecureHistory.HISTORY;
        } else if ((newForState != null) && FWSecureHistory.FUTUR.equalsIgnoreCase(newForState)) {
            forState = FWSecureHistory.FUTUR;
        } else if ((newForState != null) && FWSecureHistory.ALL.equalsIgnoreCase(newForState)) {
            forState = FWSecureHistory.ALL;
        } else {
            forState = FWSecureHistory.ACTUAL;
        }

    }
}
