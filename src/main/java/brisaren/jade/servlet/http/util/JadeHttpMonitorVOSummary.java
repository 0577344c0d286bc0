/*
 * Gathers what one HTTP monitoring report carries into a single serializable object. It holds the
 * host name, IP, date and time captured when the object is built, eight filter strings, one
 * overall summary row, and lists of JadeHttpMonitorVOData rows grouped by action, servlet,
 * visitor, hour, weekday, recent days, recent months and year. The lists have no setters: a caller
 * fills them by adding to the list a getter returns, which is the stored list itself. The filters
 * are only stored and read back, and they start as null.
 */
package brisaren.jade.servlet.http.util;

import brisaren.jade.client.util.JadeDateUtil;
import brisaren.jade.client.util.JadeUtil;

import java.io.Serializable;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Container for summary data.
 */

public class JadeHttpMonitorVOSummary implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Each list starts empty and is never replaced by the code here, so its contents are whatever
     * callers add through the getter.
     */
    private List<JadeHttpMonitorVOData> actions = new LinkedList<JadeHttpMonitorVOData>();

    private List<JadeHttpMonitorVOData> actionTimes = new LinkedList<JadeHttpMonitorVOData>();

    private List<JadeHttpMonitorVOData> actionTotal = new LinkedList<JadeHttpMonitorVOData>();

    /**
     * Date and time are fixed at construction, each from its own new Date(), and have no setter,
     * so a summary kept for later reports when it was built, not when it is read.
     */
    private java.lang.String date = JadeDateUtil.getBrisarenFormattedDate(new Date());

    /**
     * Filter fields default to null, unlike the date and time strings. Nothing in this class
     * applies a filter to the lists.
     */
    private java.lang.String filterAction;

    private java.lang.String filterDate;

    private java.lang.String filterHour;

    private java.lang.String filterMonth;

    private java.lang.String filterServlet;

    private java.lang.String filterVisitor;

    private java.lang.String filterWeekday;

    private java.lang.String filterYear;

    /**
     * Host name and IP are looked up through JadeUtil once for each new instance, so creating many
     * summaries repeats both lookups each time.
     */
    private java.lang.String hostname = JadeUtil.getCurrentHostName();

    private List<JadeHttpMonitorVOData> hours = new LinkedList<JadeHttpMonitorVOData>();

    private java.lang.String ip = JadeUtil.getCurrentIP();

    private List<JadeHttpMonitorVOData> lastdays = new LinkedList<JadeHttpMonitorVOData>();

    private List<JadeHttpMonitorVOData> lastmonths = new LinkedList<JadeHttpMonitorVOData>();

    private List<JadeHttpMonitorVOData> servlets = new LinkedList<JadeHttpMonitorVOData>();

    private List<JadeHttpMonitorVOData> servletTimes = new LinkedList<JadeHttpMonitorVOData>();

    private List<JadeHttpMonitorVOData> servletTotal = new LinkedList<JadeHttpMonitorVOData>();

    /**
     * Starts as an empty row with zero counts and empty item and key, so getSummaryData returns a
     * usable object before any data is set.
     */
    private JadeHttpMonitorVOData summaryData = new JadeHttpMonitorVOData();

    private java.lang.String time = JadeDateUtil.getBrisarenFormattedTime(new Date());

    private List<JadeHttpMonitorVOData> visitors = new LinkedList<JadeHttpMonitorVOData>();

    private List<JadeHttpMonitorVOData> visitorTimes = new LinkedList<JadeHttpMonitorVOData>();

    private List<JadeHttpMonitorVOData> visitorTotal = new LinkedList<JadeHttpMonitorVOData>();

    private List<JadeHttpMonitorVOData> weekdays = new LinkedList<JadeHttpMonitorVOData>();

    private List<JadeHttpMonitorVOData> years = new LinkedList<JadeHttpMonitorVOData>();

    /**
     * All state comes from the field initializers, which run as part of this constructor.
     */
    public JadeHttpMonitorVOSummary() {
        super();

    }

    /**
     * Getter.
     * 
     * 
     */
    public final List<JadeHttpMonitorVOData> getActions() {

        // Returns the stored list itself, not a copy, so adding to or clearing the result changes
        // this summary; the same holds for every list getter below.
        return actions;

    }

    /**
     * Getter.
     * 
     * 
     */
    public final List<JadeHttpMonitorVOData> getActionTimes() {

        return actionTimes;

    }

    /**
     * Getter
     * 
     * 
     */
    public final List<JadeHttpMonitorVOData> getActionTotal() {

        return actionTotal;

    }

    /**
     * Getter.
     * 
     * 
     */
    public final java.lang.String getDate() {

        return date;

    }

    /**
     * Getter.
     * 
     * 
     */
    public final java.lang.String getFilterAction() {

        return filterAction;

    }

    /**
     * Getter.
     * 
     * 
     */
    public final java.lang.String getFilterDate() {

        return filterDate;

    }

    /**
     * Getter.
     * 
     * 
     */
    public final java.lang.String getFilterHour() {

        return filterHour;

    }

    /**
     * Getter.
     * 
     * 
     */
    public final java.lang.String getFilterMonth() {

        return filterMonth;

    }

    /**
     * Getter.
     * 
     * 
     */
    public final java.lang.String getFilterServlet() {

        return filterServlet;

    }

    /**
     * Getter.
     * 
     * 
     */
    public final java.lang.String getFilterVisitor() {

        return filterVisitor;

    }

    /**
     * Getter.
     * 
     * 
     */
    public final java.lang.String getFilterWeekday() {

        return filterWeekday;

    }

    /**
     * Getter.
     * 
     * 
     */
    public final java.lang.String getFilterYear() {

        return filterYear;

    }

    /**
     * Getter.
     * 
     * 
     */
    public final java.lang.String getHostname() {

        return hostname;

    }

    /**
     * Getter.
     * 
     * 
     */
    public final List<JadeHttpMonitorVOData> getHours() {

        // If the field is null, a new empty LinkedList is stored and returned, so the result can
        // be added to without a null check. Every list getter from here on uses the same guard;
        // the three action getters above return their field directly.
        if (hours == null) {
            hours = new LinkedList<JadeHttpMonitorVOData>();
        }

        return hours;

    }

    /**
     * Getter.
     * 
     * 
     */
    public final java.lang.String getIP() {

        return ip;

    }

    /**
     * Getter.
     * 
     * 
     */
    public final List<JadeHttpMonitorVOData> getLastDays() {

        // Once re-created, the list is kept in the field, so repeated calls return the same list
        // and entries added between calls remain.
        if (lastdays == null) {
            lastdays = new LinkedList<JadeHttpMonitorVOData>();
        }

        return lastdays;

    }

    /**
     * Getter.
     * 
     * 
     */
    public final List<JadeHttpMonitorVOData> getLastMonths() {

        if (lastmonths == null) {
            lastmonths = new LinkedList<JadeHttpMonitorVOData>();
        }

        return lastmonths;

    }

    /**
     * Getter.
     * 
     * 
     */
    public final List<JadeHttpMonitorVOData> getServlets() {

        if (servlets == null) {
            servlets = new LinkedList<JadeHttpMonitorVOData>();
        }

        return servlets;

    }

    /**
     * Getter.
     * 
     * 
     */
    public final List<JadeHttpMonitorVOData> getServletTimes() {

        if (servletTimes == null) {
            servletTimes = new LinkedList<JadeHttpMonitorVOData>();
        }

        return servletTimes;

    }

    /**
     * Getter
     * 
     * 
     */
    public final List<JadeHttpMonitorVOData> getServletTotal() {

        if (servletTotal == null) {
            servletTotal = new LinkedList<JadeHttpMonitorVOData>();
        }

        return servletTotal;

    }

    /**
     * Getter.
     * 
     * 
     */
    public final JadeHttpMonitorVOData getSummaryData() {

        // Never null through the code here: the field starts with an empty row, and setSummaryData
        // replaces a null argument with one.
        return summaryData;

    }

    /**
     * Getter.
     * 
     * 
     */
    public final java.lang.String getTime() {

        return time;

    }

    /**
     * Getter.
     * 
     * 
     */
    public final List<JadeHttpMonitorVOData> getVisitors() {

        if (visitors == null) {
            visitors = new LinkedList<JadeHttpMonitorVOData>();
        }

        return visitors;

    }

    /**
     * Getter.
     * 
     * 
     */
    public final List<JadeHttpMonitorVOData> getVisitorTimes() {

        if (visitorTimes == null) {
            visitorTimes = new LinkedList<JadeHttpMonitorVOData>();
        }

        return visitorTimes;

    }

    /**
     * Getter
     * 
     * 
     */
    public final List<JadeHttpMonitorVOData> getVisitorTotal() {

        if (visitorTotal == null) {
            visitorTotal = new LinkedList<JadeHttpMonitorVOData>();
        }

        return visitorTotal;

    }

    /**
     * Getter.
     * 
     * 
     */
    public final List<JadeHttpMonitorVOData> getWeekDays() {

        if (weekdays == null) {
            weekdays = new LinkedList<JadeHttpMonitorVOData>();
        }

        return weekdays;

    }

    /**
     * Getter.
     * 
     * 
     */
    public final List<JadeHttpMonitorVOData> getYears() {

        if (years == null) {
            years = new LinkedList<JadeHttpMonitorVOData>();
        }

        return years;

    }

    /**
     * Setter.
     * 
     * @param filterAction java.lang.String
     * 
     */
    public final void setFilterAction(java.lang.String filterAction) {

        // Stored as given, including null or an empty string; the filter text is not checked.
        this.filterAction = filterAction;

    }

    /**
     * Setter
     * 
     * 
     */
    public final void setFilterDate(java.lang.String filterDate) {

        this.filterDate = filterDate;

    }

    /**
     * Setter
     * 
     * 
     */
    public final void setFilterHour(java.lang.String filterHour) {

        this.filterHour = filterHour;

    }

    /**
     * Setter
     * 
     * 
     */
    public final void setFilterMonth(java.lang.String filterMonth) {

        this.filterMonth = filterMonth;

    }

    /**
     * Setter
     * 
     * 
     */
    public final void setFilterServlet(java.lang.String filterServlet) {

        this.filterServlet = filterServlet;

    }

    /**
     * Setter.
     * 
     * @param filterVisitor java.lang.String
     * 
     */
    public final void setFilterVisitor(java.lang.String filterVisitor) {

        this.filterVisitor = filterVisitor;

    }

    /**
     * Setter
     * 
     * 
     */
    public final void setFilterWeekday(java.lang.String filterWeekday) {

        this.filterWeekday = filterWeekday;

    }

    /**
     * Setter
     * 
     * 
     */
    public final void setFilterYear(java.lang.String filterYear) {

        // Like the other filter setters, this touches only its own field, so setting a filter does
        // not clear or rebuild any list.
        this.filterYear = filterYear;

    }

    /**
     * Setter.
     * 
     * @param summaryData brisaren.jade.servlet.http.util.JadeHttpMonitorVOData
     * 
     */
    public final void setSummaryData(JadeHttpMonitorVOData summaryData) {

        // A null argument is swapped for a fresh empty row, so setSummaryData(null) followed by
        // getSummaryData().getCount() gives 0 instead of throwing a NullPointerException.
        if (summaryData == null) {
            summaryData = new JadeHttpMonitorVOData();
        }

        this.summaryData = summaryData;

    }

}
