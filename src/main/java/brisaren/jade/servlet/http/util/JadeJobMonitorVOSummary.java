/*
 * Gathers what one job monitoring report carries into a single serializable object. It holds the
 * date and time captured when the object is built, eight filter strings, one overall summary row,
 * and lists of JadeJobMonitorVOData rows grouped by class, owner, queue, hour, weekday, recent
 * days, recent months and year. The lists have no setters: a caller fills them by adding to the
 * list a getter returns, which is the stored list itself. Unlike the HTTP summary, it records no
 * host name or IP.
 */
package brisaren.jade.servlet.http.util;

import brisaren.jade.client.util.JadeDateUtil;

import java.io.Serializable;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class JadeJobMonitorVOSummary implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Each list starts empty and is never replaced by the code here, so its contents are whatever
     * callers add through the getter.
     */
    private List<JadeJobMonitorVOData> classes = new LinkedList<JadeJobMonitorVOData>();

    private List<JadeJobMonitorVOData> classTimes = new LinkedList<JadeJobMonitorVOData>();

    private List<JadeJobMonitorVOData> classTotal = new LinkedList<JadeJobMonitorVOData>();

    /**
     * Date and time are fixed at construction, each from its own new Date(), and have no setter,
     * so a summary kept for later reports when it was built, not when it is read.
     */
    private java.lang.String date = JadeDateUtil.getBrisarenFormattedDate(new Date());

    /**
     * Filter fields default to null and are only stored and returned. Nothing in this class
     * applies a filter to the lists.
     */
    private java.lang.String filterClass;

    private java.lang.String filterDate;

    private java.lang.String filterHour;

    private java.lang.String filterMonth;

    private java.lang.String filterOwner;

    private java.lang.String filterQueue;

    private java.lang.String filterWeekday;

    private java.lang.String filterYear;

    private List<JadeJobMonitorVOData> hours = new LinkedList<JadeJobMonitorVOData>();

    private List<JadeJobMonitorVOData> lastdays = new LinkedList<JadeJobMonitorVOData>();

    private List<JadeJobMonitorVOData> lastmonths = new LinkedList<JadeJobMonitorVOData>();

    private List<JadeJobMonitorVOData> owners = new LinkedList<JadeJobMonitorVOData>();

    private List<JadeJobMonitorVOData> ownerTimes = new LinkedList<JadeJobMonitorVOData>();

    private List<JadeJobMonitorVOData> ownerTotal = new LinkedList<JadeJobMonitorVOData>();

    private List<JadeJobMonitorVOData> queues = new LinkedList<JadeJobMonitorVOData>();

    private List<JadeJobMonitorVOData> queueTimes = new LinkedList<JadeJobMonitorVOData>();

    private List<JadeJobMonitorVOData> queueTotal = new LinkedList<JadeJobMonitorVOData>();

    /**
     * Starts as an empty row with zero counts and empty item and key, so getSummaryData returns a
     * usable object before any data is set.
     */
    private JadeJobMonitorVOData summaryData = new JadeJobMonitorVOData();

    private java.lang.String time = JadeDateUtil.getBrisarenFormattedTime(new Date());

    private List<JadeJobMonitorVOData> weekdays = new LinkedList<JadeJobMonitorVOData>();

    private List<JadeJobMonitorVOData> years = new LinkedList<JadeJobMonitorVOData>();

    /**
     * All state comes from the field initializers, which run as part of this constructor.
     */
    public JadeJobMonitorVOSummary() {
        super();

    }

    /**
     * Getter.
     * 
     * 
     */
    public final List<JadeJobMonitorVOData> getClasses() {

        // Returns the stored list itself, not a copy, so adding to or clearing the result changes
        // this summary; the same holds for every list getter below.
        return classes;

    }

    /**
     * Getter.
     * 
     * 
     */
    public final List<JadeJobMonitorVOData> getClassTimes() {

        return classTimes;

    }

    /**
     * Getter
     * 
     * 
     */
    public final List<JadeJobMonitorVOData> getClassTotal() {

        return classTotal;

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
    public final java.lang.String getFilterClass() {

        return filterClass;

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
    public final java.lang.String getFilterOwner() {

        return filterOwner;

    }

    /**
     * Getter.
     * 
     * 
     */
    public final java.lang.String getFilterQueue() {

        return filterQueue;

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
    public final List<JadeJobMonitorVOData> getHours() {

        // If the field is null, a new empty LinkedList is stored and returned, so the result can
        // be added to without a null check. Every list getter from here on uses the same guard;
        // the three class getters above return their field directly.
        if (hours == null) {
            hours = new LinkedList<JadeJobMonitorVOData>();
        }

        return hours;

    }

    /**
     * Getter.
     * 
     * 
     */
    public final List<JadeJobMonitorVOData> getLastDays() {

        // Once re-created, the list is kept in the field, so repeated calls return the same list
        // and entries added between calls remain.
        if (lastdays == null) {
            lastdays = new LinkedList<JadeJobMonitorVOData>();
        }

        return lastdays;

    }

    /**
     * Getter.
     * 
     * 
     */
    public final List<JadeJobMonitorVOData> getLastMonths() {

        if (lastmonths == null) {
            lastmonths = new LinkedList<JadeJobMonitorVOData>();
        }

        return lastmonths;

    }

    /**
     * Getter.
     * 
     * 
     */
    public final List<JadeJobMonitorVOData> getOwners() {

        if (owners == null) {
            owners = new LinkedList<JadeJobMonitorVOData>();
        }

        return owners;

    }

    /**
     * Getter.
     * 
     * 
     */
    public final List<JadeJobMonitorVOData> getOwnerTimes() {

        if (ownerTimes == null) {
            ownerTimes = new LinkedList<JadeJobMonitorVOData>();
        }

        return ownerTimes;

    }

    /**
     * Getter
     * 
     * 
     */
    public final List<JadeJobMonitorVOData> getOwnerTotal() {

        if (ownerTotal == null) {
            ownerTotal = new LinkedList<JadeJobMonitorVOData>();
        }

        return ownerTotal;

    }

    /**
     * Getter.
     * 
     * 
     */
    public final List<JadeJobMonitorVOData> getQueues() {

        if (queues == null) {
            queues = new LinkedList<JadeJobMonitorVOData>();
        }

        return queues;

    }

    /**
     * Getter.
     * 
     * 
     */
    public final List<JadeJobMonitorVOData> getQueueTimes() {

        if (queueTimes == null) {
            queueTimes = new LinkedList<JadeJobMonitorVOData>();
        }

        return queueTimes;

    }

    /**
     * Getter
     * 
     * 
     */
    public final List<JadeJobMonitorVOData> getQueueTotal() {

        if (queueTotal == null) {
            queueTotal = new LinkedList<JadeJobMonitorVOData>();
        }

        return queueTotal;

    }

    /**
     * Getter.
     * 
     * 
     */
    public final JadeJobMonitorVOData getSummaryData() {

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
    public final List<JadeJobMonitorVOData> getWeekDays() {

        if (weekdays == null) {
            weekdays = new LinkedList<JadeJobMonitorVOData>();
        }

        return weekdays;

    }

    /**
     * Getter.
     * 
     * 
     */
    public final List<JadeJobMonitorVOData> getYears() {

        if (years == null) {
            years = new LinkedList<JadeJobMonitorVOData>();
        }

        return years;

    }

    /**
     * Setter.
     * 
     * @param filterClass java.lang.String
     * 
     */
    public final void setFilterClass(java.lang.String filterClass) {

        // Stored as given, including null or an empty string; the filter text is not checked.
        this.filterClass = filterClass;

    }

    /**
     * Setter.
     * 
     * 
     */
    public final void setFilterDate(java.lang.String filterDate) {

        this.filterDate = filterDate;

    }

    /**
     * Setter.
     * 
     * 
     */
    public final void setFilterHour(java.lang.String filterHour) {

        this.filterHour = filterHour;

    }

    /**
     * Setter.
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
    public final void setFilterOwner(java.lang.String filterOwner) {

        this.filterOwner = filterOwner;

    }

    /**
     * Setter
     * 
     * 
     */
    public final void setFilterQueue(java.lang.String filterQueue) {

        this.filterQueue = filterQueue;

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
     * @param summaryData brisaren.jade.servlet.http.util.JadeJobMonitorVOData
     * 
     */
    public final void setSummaryData(JadeJobMonitorVOData summaryData) {

        // A null argument is swapped for a fresh empty row, so setSummaryData(null) followed by
        // getSummaryData().getCount() gives 0 instead of throwing a NullPointerException.
        if (summaryData == null) {
            summaryData = new JadeJobMonitorVOData();
        }

        this.summaryData = summaryData;

    }

}
