/*
 * Produces the HTTP monitor report from the monitor table. loadSummary fills a summary value
 * object: one aggregate query gives the totals, then one grouped query per statistic appends rows
 * to one of the object's lists. The table methods then turn that object into HTML rows of
 * NBCOLUMNS cells. The filter fields on the value object are read in two ways: addFilters turns
 * them into SQL conditions on each report query, and getFilterString with addFilter turns them
 * into the query string of every row link, so a link requests the report with that row's value
 * added as a filter. Each database method does nothing without a default JDBC URL, opens and
 * closes its own connection, and logs a failure rather than throwing it.
 */
package brisaren.jade.servlet.http.util;

import brisaren.globall.util.JACalendar;
import brisaren.globall.util.JACalendarGregorian;
import brisaren.globall.util.JADate;
import brisaren.jade.client.util.JadeStringUtil;
import brisaren.jade.common.Jade;
import brisaren.jade.common.JadeCodingUtil;
import brisaren.jade.jdbc.JadeJdbcDriverManager;
import brisaren.jade.log.JadeLogger;
import brisaren.jade.servlet.http.JadeHttpMonitorServlet;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Used when the servlet generates the final report.
 * 
 */
public final class JadeHttpMonitorServletUtil {

    /**
     * Statistic keys serve as map keys, HTML anchors and column headings. The "&nbsp;" suffixes
     * keep the average and total variants distinct while they render the same visible word;
     * addFilter strips the suffixes for filter links.
     */
    public static final String ACTION = "Action"; //$NON-NLS-1$

    /**
     * The single-suffix keys name the average-duration tables and the double-suffix keys the
     * total-duration tables; loadSummary fills a separate list on the value object for each of
     * them.
     */
    public static final String ACTIONTIMES = "Action&nbsp;"; //$NON-NLS-1$

    public static final String ACTIONTOTAL = "Action&nbsp;&nbsp;"; //$NON-NLS-1$

    /**
     * One shared calendar instance does all the date arithmetic and comparisons in loadData,
     * loadLastDays, loadLastMonths and purgeJdbc.
     */
    private static final JACalendarGregorian CALENDAR = new JACalendarGregorian();
    /**
     * Passed to loadData as calendarFunction to choose how currentDate steps back: one day or one
     * month per emitted row. The non-date loaders pass 0, which matches neither value, so
     * currentDate is never moved for them.
     */
    private static final int CALENDAR_ADDDAYS = 2;

    private static final int CALENDAR_ADDMONTH = 1;

    public static final String DATE = "Date"; //$NON-NLS-1$

    /**
     * Indexes 1 to 7 are the dow values that the weekday loader walks, with currentDay running
     * from 1 up to lastDay 8. Index 0 is what a weekday filter shows when it parses to 0.
     */
    private static final String[] DAYS_OF_WEEK = { "(unknown)", "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", //$NON-NLS-1$
            "Friday", "Saturday" }; //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * Serves both as the row cap for the action and visitor tables and as the span in days that
     * loadLastDays reaches back from today.
     */
    private static final int DEFAULT_LIMIT = 30;

    public static final String HOUR = "Hour"; //$NON-NLS-1$

    /**
     * The ITEM_TYPE values tell loadData how to read the grouped "item" column and whether to
     * insert zero rows for missing hours, weekdays or dates.
     */
    private static final int ITEM_TYPE_DATE = 2;

    private static final int ITEM_TYPE_HOUR = 3;

    private static final int ITEM_TYPE_INT = 1;
    private static final int ITEM_TYPE_STRING = 0;

    private static final int ITEM_TYPE_WEEKDAY = 4;

    public static final String MONTH = "Month"; //$NON-NLS-1$

    /**
     * Matches the seven cells that getTable writes per data row, so full-width rows use NBCOLUMNS
     * as colspan and label rows use NBCOLUMNS - 1 plus one more cell.
     */
    public static final int NBCOLUMNS = 7;

    public static final String SERVLET = "Servlet"; //$NON-NLS-1$

    public static final String SERVLETTIMES = "Servlet&nbsp;"; //$NON-NLS-1$

    public static final String SERVLETTOTAL = "Servlet&nbsp;&nbsp;"; //$NON-NLS-1$

    /**
     * Heading text per statistic key, looked up by getTable and getSummaryTable. A key with no
     * entry would be appended as the text "null".
     */
    public static final Map<String, String> STATISTICS = new HashMap<String, String>();

    /**
     * The order of this list is the order of the index links in getSummaryTable, which places two
     * links per row. It holds 14 keys, an even count, so every row the index opens is also closed.
     */
    public static final List<String> STATISTICS_NAMES = new LinkedList<String>();

    /**
     * Relative prefix of the 1px image that getTable stretches into the bar graph.
     */
    private static final String SUMMARY_PATH = "monitor/"; //$NON-NLS-1$

    /**
     * The monitor table that every query reads and purgeJdbc deletes from. It is prefixed with the
     * default JDBC schema when one is set.
     */
    private static final String TABLE = "JADEMONW"; //$NON-NLS-1$

    public static final String VISITOR = "Visitor"; //$NON-NLS-1$

    public static final String VISITORTIMES = "Visitor&nbsp;"; //$NON-NLS-1$

    public static final String VISITORTOTAL = "Visitor&nbsp;&nbsp;"; //$NON-NLS-1$

    public static final String WEEKDAY = "Weekday"; //$NON-NLS-1$

    public static final String YEAR = "Year"; //$NON-NLS-1$

    static {
        // Fills the report order once, when the class loads; both collections are only read after
        // this point.
        STATISTICS_NAMES.add(YEAR);
        STATISTICS_NAMES.add(MONTH);
        STATISTICS_NAMES.add(DATE);
        STATISTICS_NAMES.add(HOUR);
        STATISTICS_NAMES.add(WEEKDAY);
        STATISTICS_NAMES.add(SERVLET);
        STATISTICS_NAMES.add(SERVLETTIMES);
        STATISTICS_NAMES.add(SERVLETTOTAL);
        STATISTICS_NAMES.add(ACTION);
        STATISTICS_NAMES.add(ACTIONTIMES);
        STATISTICS_NAMES.add(ACTIONTOTAL);
        STATISTICS_NAMES.add(VISITOR);
        STATISTICS_NAMES.add(VISITORTIMES);
        STATISTICS_NAMES.add(VISITORTOTAL);

        // Each key added to STATISTICS_NAMES above gets its heading here, so the index and table
        // headers never look up a missing key.
        STATISTICS.put(YEAR, "Hits by year"); //$NON-NLS-1$
        STATISTICS.put(MONTH, "Hits for the last 12 months"); //$NON-NLS-1$
        STATISTICS.put(DATE, "Hits for the last 30 days"); //$NON-NLS-1$
        STATISTICS.put(HOUR, "Hits by hour"); //$NON-NLS-1$
        STATISTICS.put(WEEKDAY, "Hits by day of the week"); //$NON-NLS-1$
        STATISTICS.put(SERVLET, "Top servlets"); //$NON-NLS-1$
        STATISTICS.put(SERVLETTIMES, "Most average time-consuming servlets"); //$NON-NLS-1$
        STATISTICS.put(SERVLETTOTAL, "Most total time-consuming servlets"); //$NON-NLS-1$
        STATISTICS.put(ACTION, "Top actions"); //$NON-NLS-1$
        STATISTICS.put(ACTIONTIMES, "Most average time-consuming actions"); //$NON-NLS-1$
        STATISTICS.put(ACTIONTOTAL, "Most total time-consuming actions"); //$NON-NLS-1$
        STATISTICS.put(VISITOR, "Top visitors"); //$NON-NLS-1$
        STATISTICS.put(VISITORTIMES, "Most average time-consuming visitors"); //$NON-NLS-1$
        STATISTICS.put(VISITORTOTAL, "Most total time-consuming visitors"); //$NON-NLS-1$
    }

    /**
     * Returns filterString with key set to value. Any existing token for the key is removed and
     * the new one is appended last. "&nbsp;" is stripped from the key, so the hits, average and
     * total tables of one kind all set the same parameter. Example: ("Year=2024&Servlet=a",
     * "Servlet&nbsp;", "b") gives "Year=2024&Servlet=b".
     */
    private static String addFilter(String filterString, String key, String value) {
        // Splits the existing query string into name=value tokens so that the one matching the key
        // can be dropped.
        List<String> tokens = JadeStringUtil.tokenize(filterString, "&"); //$NON-NLS-1$
        StringBuilder builder = new StringBuilder();
        // Including '=' in the compared prefix stops a key from matching a longer parameter name
        // that begins with it, for example "Servlet" against "ServletX=".
        String keyEquals = JadeStringUtil.change(key, "&nbsp;", "") + '='; //$NON-NLS-1$ //$NON-NLS-2$
        for (Iterator<String> iter = tokens.iterator(); iter.hasNext();) {
            String item = iter.next();
            if (!JadeStringUtil.startsWith(item, keyEquals)) {
                if (builder.length() > 0) {
                    builder.append('&');
                }
                builder.append(item);
            }
            // on ne met pas si le filtre existe (il est remplace plus bas)
        }
        // The separator is only added when some other token was kept, so an empty filterString
        // gives just "Servlet=b".
        if (builder.length() > 0) {
            builder.append('&');
        }
        builder.append(keyEquals);
        builder.append(value);
        return builder.toString();
    }

    // numeric filter values are only accepted as digits, anything else matches no row
    private static String toSqlNumber(String value) {
        // A missing filter value becomes NULL as well, so the condition compares against NULL
        // instead of breaking the statement.
        if (value == null) {
            return "NULL"; //$NON-NLS-1$
        }
        String trimmed = value.trim();
        // Surrounding spaces are tolerated and removed: " 42 " becomes "42", while "4 2" or "42a"
        // become NULL.
        return trimmed.matches("\\d+") ? trimmed : "NULL"; //$NON-NLS-1$ //$NON-NLS-2$
    }

    // encodes the characters that have a meaning in HTML text and attribute values
    private static String escapeHtml(String value) {
        if (value == null) {
            return null;
        }
        // Characters other than the five listed are copied unchanged, so plain text keeps its
        // exact length. Example: a<b becomes a&lt;b.
        StringBuilder out = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&':
                    out.append("&amp;"); //$NON-NLS-1$
                    break;
                case '<':
                    out.append("&lt;"); //$NON-NLS-1$
                    break;
                case '>':
                    out.append("&gt;"); //$NON-NLS-1$
                    break;
                case '"':
                    out.append("&quot;"); //$NON-NLS-1$
                    break;
                case '\'':
                    out.append("&#39;"); //$NON-NLS-1$
                    break;
                default:
                    out.append(c);
            }
        }
        return out.toString();
    }

    // doubles the single quotes so the value stays inside the SQL string literal
    private static String toSqlString(String value) {
        // A null filter gives an empty literal ''. A value such as it's becomes it''s, which the
        // database reads back as the single original quote.
        return value == null ? "" : value.replace("'", "''"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    /**
     * Appends one condition per non-empty filter, always in the order year, month, date, hour,
     * weekday, servlet, action, visitor. The first condition opens a WHERE unless the statement
     * already holds " where " (matched in lower case); this happens when loadData has already
     * added its date-range WHERE, and the filters are then joined with AND.
     */
    protected static void addFilters(StringBuilder builder, JadeHttpMonitorVOSummary vo) {
        boolean hasWhere = JadeStringUtil.contains(builder.toString().toLowerCase(), " where "); //$NON-NLS-1$
        if (!JadeStringUtil.isEmpty(vo.getFilterYear())) {
            if (!hasWhere) {
                builder.append(" WHERE "); //$NON-NLS-1$
                hasWhere = true;
            } else {
                builder.append(" AND "); //$NON-NLS-1$
            }
            // Dividing the numeric dd column by 10000 keeps all digits above the last four; for an
            // eight-digit dd that is its first four digits, which loadYears also groups on.
            builder.append(" FLOOR(dd/10000)=").append(toSqlNumber(vo.getFilterYear())); //$NON-NLS-1$
        }
        if (!JadeStringUtil.isEmpty(vo.getFilterMonth())) {
            if (!hasWhere) {
                builder.append(" WHERE "); //$NON-NLS-1$
                hasWhere = true;
            } else {
                builder.append(" AND "); //$NON-NLS-1$
            }
            // Dividing by 100 keeps all digits above the last two, so a six-digit month filter
            // such as 123456 matches every dd from 12345600 to 12345699.
            builder.append(" FLOOR(dd/100)=").append(toSqlNumber(vo.getFilterMonth())); //$NON-NLS-1$
        }
        if (!JadeStringUtil.isEmpty(vo.getFilterDate())) {
            if (!hasWhere) {
                builder.append(" WHERE "); //$NON-NLS-1$
                hasWhere = true;
            } else {
                builder.append(" AND "); //$NON-NLS-1$
            }
            // The date filter compares the whole dd value, so it must carry the same digits that
            // the Date rows put into their links.
            builder.append(" dd=").append(toSqlNumber(vo.getFilterDate())); //$NON-NLS-1$
        }
        if (!JadeStringUtil.isEmpty(vo.getFilterHour())) {
            if (!hasWhere) {
                builder.append(" WHERE "); //$NON-NLS-1$
                hasWhere = true;
            } else {
                builder.append(" AND "); //$NON-NLS-1$
            }
            // Hours come from the tt column by dropping its last four digits, the same expression
            // that loadHours groups on.
            builder.append(" FLOOR(tt/10000)=").append(toSqlNumber(vo.getFilterHour())); //$NON-NLS-1$
        }
        if (!JadeStringUtil.isEmpty(vo.getFilterWeekday())) {
            if (!hasWhere) {
                builder.append(" WHERE "); //$NON-NLS-1$
                hasWhere = true;
            } else {
                builder.append(" AND "); //$NON-NLS-1$
            }
            // Weekday filters compare the stored dow number directly, the same number the weekday
            // rows pass back as their key.
            builder.append(" dow=").append(toSqlNumber(vo.getFilterWeekday())); //$NON-NLS-1$
        }
        if (!JadeStringUtil.isEmpty(vo.getFilterServlet())) {
            if (!hasWhere) {
                builder.append(" WHERE "); //$NON-NLS-1$
                hasWhere = true;
            } else {
                builder.append(" AND "); //$NON-NLS-1$
            }
            // Text filters are quoted and passed through toSqlString, so an exact-match comparison
            // is built for servlet, action and visitor.
            builder.append("serv='").append(toSqlString(vo.getFilterServlet())).append('\''); //$NON-NLS-1$
        }
        if (!JadeStringUtil.isEmpty(vo.getFilterAction())) {
            if (!hasWhere) {
                builder.append(" WHERE "); //$NON-NLS-1$
                hasWhere = true;
            } else {
                builder.append(" AND "); //$NON-NLS-1$
            }
            builder.append("act='").append(toSqlString(vo.getFilterAction())).append('\''); //$NON-NLS-1$
        }
        if (!JadeStringUtil.isEmpty(vo.getFilterVisitor())) {
            if (!hasWhere) {
                builder.append(" WHERE "); //$NON-NLS-1$
                hasWhere = true;
            } else {
                builder.append(" AND "); //$NON-NLS-1$
            }
            builder.append("addr='").append(toSqlString(vo.getFilterVisitor())).append('\''); //$NON-NLS-1$
        }
    }

    /**
     * Option 2: the third column and the bar both use each row's average duration instead of its
     * hit count.
     */
    public static String getAverageTable(JadeHttpMonitorVOSummary vo,
            String key,
            List<JadeHttpMonitorVOData> items,
            long totalCount) {
        return getTable(vo, key, items, totalCount, 2);
    }

    /**
     * A spacer row spanning all NBCOLUMNS cells, matching the spacer rows that getSummaryTable
     * writes inline.
     */
    public static String getBlankLine() {
        StringBuilder html = new StringBuilder();
        html.append("<tr>"); //$NON-NLS-1$
        html.append("<td colspan='").append(NBCOLUMNS).append("'>"); //$NON-NLS-1$ //$NON-NLS-2$
        html.append("&nbsp;"); //$NON-NLS-1$
        html.append("</td>"); //$NON-NLS-1$
        html.append("</tr>"); //$NON-NLS-1$
        return html.toString();
    }

    /**
     * Rebuilds the active filters as a query string in the fixed key order, such as
     * Year=2024&Servlet=a. Blank filters are left out. Values are not escaped here; getTable
     * escapes the whole href once the row's own filter has been added.
     */
    private static String getFilterString(JadeHttpMonitorVOSummary vo) {
        StringBuilder builder = new StringBuilder();
        if (!JadeStringUtil.isBlank(vo.getFilterYear())) {
            builder.append(YEAR).append('=').append(vo.getFilterYear());
        }
        if (!JadeStringUtil.isBlank(vo.getFilterMonth())) {
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(MONTH).append('=').append(vo.getFilterMonth());
        }
        if (!JadeStringUtil.isBlank(vo.getFilterDate())) {
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(DATE).append('=').append(vo.getFilterDate());
        }
        if (!JadeStringUtil.isBlank(vo.getFilterHour())) {
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(HOUR).append('=').append(vo.getFilterHour());
        }
        if (!JadeStringUtil.isBlank(vo.getFilterWeekday())) {
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(WEEKDAY).append('=').append(vo.getFilterWeekday());
        }
        if (!JadeStringUtil.isBlank(vo.getFilterServlet())) {
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(SERVLET).append('=').append(vo.getFilterServlet());
        }
        if (!JadeStringUtil.isBlank(vo.getFilterAction())) {
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(ACTION).append('=').append(vo.getFilterAction());
        }
        if (!JadeStringUtil.isBlank(vo.getFilterVisitor())) {
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(VISITOR).append('=').append(vo.getFilterVisitor());
        }
        return builder.toString();
    }

    /**
     * Option 1: the third column shows the average duration, and the bar shows each row's share of
     * totalCount by hit count.
     */
    public static String getHitsTable(JadeHttpMonitorVOSummary vo,
            String key,
            List<JadeHttpMonitorVOData> items,
            long totalCount) {
        return getTable(vo, key, items, totalCount, 1);
    }

    /**
     * Writes the report head: a title row, an index of links to each statistic's anchor, the
     * active filters, and the totals taken from vo.getSummaryData(), which loadSummaryData sets
     * when its aggregate query returns a row.
     */
    public static String getSummaryTable(JadeHttpMonitorVOSummary vo) {
        StringBuilder html = new StringBuilder();

        html.append("<tr>"); //$NON-NLS-1$
        html.append("<th colspan='").append(NBCOLUMNS).append("'>"); //$NON-NLS-1$ //$NON-NLS-2$
        html.append("Usage statistics for ").append(vo.getHostname()).append(" (").append(vo.getIP()).append(") until ") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                .append(vo.getDate()).append(" at ").append(vo.getTime()); //$NON-NLS-1$
        html.append("</th>"); //$NON-NLS-1$
        html.append("</tr>"); //$NON-NLS-1$

        String key;
        boolean firstColumn = true;
        // Alternates between opening a row with a wide link cell and closing it with a
        // right-aligned one, so keys in STATISTICS_NAMES pair up two per row in list order.
        for (Iterator<String> iter = STATISTICS_NAMES.iterator(); iter.hasNext();) {
            key = iter.next();
            if (firstColumn) {
                html.append("<tr>"); //$NON-NLS-1$
                html.append("<td colspan='").append(NBCOLUMNS - 1).append("'>"); //$NON-NLS-1$ //$NON-NLS-2$
                // The href target is the key itself, which getTable writes as the anchor name of
                // each table header.
                html.append("<a href='#").append(key).append("'>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                html.append(STATISTICS.get(key));
                html.append("</a></td>"); //$NON-NLS-1$
            } else {
                html.append("<td class='right'>"); //$NON-NLS-1$
                html.append("<a href='#").append(key).append("'>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                html.append(STATISTICS.get(key));
                html.append("</a></td>"); //$NON-NLS-1$
                html.append("</tr>"); //$NON-NLS-1$
            }
            firstColumn = !firstColumn;
        }

        // A spacer row between the index and the filter list; it is the same markup that
        // getBlankLine returns.
        html.append("<tr>"); //$NON-NLS-1$
        html.append("<td colspan='").append(NBCOLUMNS).append("'>"); //$NON-NLS-1$ //$NON-NLS-2$
        html.append("&nbsp;"); //$NON-NLS-1$
        html.append("</td>"); //$NON-NLS-1$
        html.append("</tr>"); //$NON-NLS-1$

        html.append("<tr>"); //$NON-NLS-1$
        html.append("<td colspan='").append(NBCOLUMNS).append("'><b>FILTERS</b>:</td>"); //$NON-NLS-1$ //$NON-NLS-2$
        html.append("</tr>"); //$NON-NLS-1$
        // Filter values are escaped before display because they are shown as typed into the
        // request, not as values read from the database.
        if (!JadeStringUtil.isBlank(vo.getFilterYear())) {
            html.append("<tr>"); //$NON-NLS-1$
            html.append("<td><b>Year</b>:</td>"); //$NON-NLS-1$
            html.append("<td colspan='").append(NBCOLUMNS - 1).append("'>"); //$NON-NLS-1$ //$NON-NLS-2$
            html.append(escapeHtml(vo.getFilterYear()));
            html.append("</td>"); //$NON-NLS-1$
            html.append("</tr>"); //$NON-NLS-1$
        }
        if (!JadeStringUtil.isBlank(vo.getFilterMonth())) {
            html.append("<tr>"); //$NON-NLS-1$
            html.append("<td><b>Month</b>:</td>"); //$NON-NLS-1$
            html.append("<td colspan='").append(NBCOLUMNS - 1).append("'>"); //$NON-NLS-1$ //$NON-NLS-2$
            // Shows the month filter with its last digits first: 123456 is shown as 56.1234. The
            // value must have at least four characters, or substring throws.
            html.append(escapeHtml(vo.getFilterMonth().substring(4))).append('.')
                    .append(escapeHtml(vo.getFilterMonth().substring(0, 4)));
            html.append("</td>"); //$NON-NLS-1$
            html.append("</tr>"); //$NON-NLS-1$
        }
        if (!JadeStringUtil.isBlank(vo.getFilterDate())) {
            html.append("<tr>"); //$NON-NLS-1$
            html.append("<td><b>Date</b>:</td>"); //$NON-NLS-1$
            html.append("<td colspan='").append(NBCOLUMNS - 1).append("'>"); //$NON-NLS-1$ //$NON-NLS-2$
            // A date filter that JADate cannot parse leaves an empty cell and is reported through
            // catchException, so the rest of the head still renders.
            try {
                html.append(JACalendar.format(JADate.newDateFromAMJ(vo.getFilterDate())));
            } catch (Exception e) {
                html.append("&nbsp;"); //$NON-NLS-1$
                JadeCodingUtil.catchException(JadeHttpMonitorServlet.class, "_addFilter()", e); //$NON-NLS-1$
            }
            html.append("</td>"); //$NON-NLS-1$
            html.append("</tr>"); //$NON-NLS-1$
        }
        if (!JadeStringUtil.isBlank(vo.getFilterHour())) {
            html.append("<tr>"); //$NON-NLS-1$
            html.append("<td><b>Hour</b>:</td>"); //$NON-NLS-1$
            html.append("<td colspan='").append(NBCOLUMNS - 1).append("'>"); //$NON-NLS-1$ //$NON-NLS-2$
            // Shows the one-hour range that starts at the filter: 14 is shown as 14-15. parseInt
            // is given 0 as its fallback, so a non-numeric hour shows its text followed by 01.
            html.append(escapeHtml(vo.getFilterHour()))
                    .append('-')
                    .append(JadeStringUtil.rightJustifyInteger(
                            "" + (JadeStringUtil.parseInt(vo.getFilterHour(), 0) + 1), 2)); //$NON-NLS-1$
            html.append("</td>"); //$NON-NLS-1$
            html.append("</tr>"); //$NON-NLS-1$
        }
        if (!JadeStringUtil.isBlank(vo.getFilterWeekday())) {
            html.append("<tr>"); //$NON-NLS-1$
            html.append("<td><b>Day of week</b>:</td>"); //$NON-NLS-1$
            html.append("<td colspan='").append(NBCOLUMNS - 1).append("'>"); //$NON-NLS-1$ //$NON-NLS-2$
            // The weekday filter indexes DAYS_OF_WEEK directly: 1 shows Sunday and 7 Saturday, the
            // parseInt fallback 0 shows "(unknown)", and a number above 7 falls outside the array.
            html.append(DAYS_OF_WEEK[JadeStringUtil.parseInt(vo.getFilterWeekday(), 0)]);
            html.append("</td>"); //$NON-NLS-1$
            html.append("</tr>"); //$NON-NLS-1$
        }
        if (!JadeStringUtil.isBlank(vo.getFilterServlet())) {
            html.append("<tr>"); //$NON-NLS-1$
            html.append("<td><b>Servlet</b>:</td>"); //$NON-NLS-1$
            html.append("<td colspan='").append(NBCOLUMNS - 1).append("'>"); //$NON-NLS-1$ //$NON-NLS-2$
            html.append(escapeHtml(vo.getFilterServlet()));
            html.append("</td>"); //$NON-NLS-1$
            html.append("</tr>"); //$NON-NLS-1$
        }
        if (!JadeStringUtil.isBlank(vo.getFilterAction())) {
            html.append("<tr>"); //$NON-NLS-1$
            html.append("<td><b>Action</b>:</td>"); //$NON-NLS-1$
            html.append("<td colspan='").append(NBCOLUMNS - 1).append("'>"); //$NON-NLS-1$ //$NON-NLS-2$
            html.append(escapeHtml(vo.getFilterAction()));
            html.append("</td>"); //$NON-NLS-1$
            html.append("</tr>"); //$NON-NLS-1$
        }
        if (!JadeStringUtil.isBlank(vo.getFilterVisitor())) {
            html.append("<tr>"); //$NON-NLS-1$
            html.append("<td><b>Visitor</b>:</td>"); //$NON-NLS-1$
            html.append("<td colspan='").append(NBCOLUMNS - 1).append("'>"); //$NON-NLS-1$ //$NON-NLS-2$
            html.append(escapeHtml(vo.getFilterVisitor()));
            html.append("</td>"); //$NON-NLS-1$
            html.append("</tr>"); //$NON-NLS-1$
        }

        html.append("<tr>"); //$NON-NLS-1$
        html.append("<td colspan='").append(NBCOLUMNS).append("'>"); //$NON-NLS-1$ //$NON-NLS-2$
        html.append("&nbsp;"); //$NON-NLS-1$
        html.append("</td>"); //$NON-NLS-1$
        html.append("</tr>"); //$NON-NLS-1$

        // The totals are the aggregate over all rows that match the filters, taken from the single
        // row that loadSummaryData read.
        html.append("<tr>"); //$NON-NLS-1$
        html.append("<td colspan='").append(NBCOLUMNS).append("'><b>TOTALS</b>:</td>"); //$NON-NLS-1$ //$NON-NLS-2$
        html.append("</tr>"); //$NON-NLS-1$
        html.append("<tr>"); //$NON-NLS-1$
        html.append("<td><b>Total count</b>:</td>"); //$NON-NLS-1$
        html.append("<td colspan='").append(NBCOLUMNS - 1).append("'>"); //$NON-NLS-1$ //$NON-NLS-2$
        html.append(vo.getSummaryData().getCount());
        html.append("</td>"); //$NON-NLS-1$
        html.append("</tr>"); //$NON-NLS-1$
        html.append("<tr>"); //$NON-NLS-1$
        html.append("<td><b>Average duration</b>:</td>"); //$NON-NLS-1$
        html.append("<td colspan='").append(NBCOLUMNS - 1).append("'>"); //$NON-NLS-1$ //$NON-NLS-2$
        html.append(vo.getSummaryData().getAverageDuration());
        html.append("</td>"); //$NON-NLS-1$
        html.append("</tr>"); //$NON-NLS-1$
        html.append("<tr>"); //$NON-NLS-1$
        html.append("<td><b>Min duration</b>:</td>"); //$NON-NLS-1$
        html.append("<td colspan='").append(NBCOLUMNS - 1).append("'>"); //$NON-NLS-1$ //$NON-NLS-2$
        html.append(vo.getSummaryData().getMinDuration());
        html.append("</td>"); //$NON-NLS-1$
        html.append("</tr>"); //$NON-NLS-1$
        html.append("<tr>"); //$NON-NLS-1$
        html.append("<td><b>Max duration</b>:</td>"); //$NON-NLS-1$
        html.append("<td colspan='").append(NBCOLUMNS - 1).append("'>"); //$NON-NLS-1$ //$NON-NLS-2$
        html.append(vo.getSummaryData().getMaxDuration());
        html.append("</td>"); //$NON-NLS-1$
        html.append("</tr>"); //$NON-NLS-1$
        html.append("<tr>"); //$NON-NLS-1$
        html.append("<td><b>Total duration</b>:</td>"); //$NON-NLS-1$
        html.append("<td colspan='").append(NBCOLUMNS - 1).append("'>"); //$NON-NLS-1$ //$NON-NLS-2$
        html.append(vo.getSummaryData().getTotalDuration());
        html.append("</td>"); //$NON-NLS-1$
        html.append("</tr>"); //$NON-NLS-1$

        return html.toString();
    }

    /**
     * Renders one statistic's section: a header row with the anchor and a link home, a
     * column-heading row, then one row per item in list order. option selects the measure: 1 for
     * hits, 2 for average duration, 3 for total duration. Each item links back to the report with
     * that item added as a filter.
     */
    private static String getTable(JadeHttpMonitorVOSummary vo,
            String key,
            List<JadeHttpMonitorVOData> items,
            long totalCount,
            int option) {

        // Built once per table, since every row starts from the same active filters and only adds
        // its own.
        String filterString = getFilterString(vo);
        StringBuilder html = new StringBuilder();
        html.append("<tr>"); //$NON-NLS-1$
        html.append("<th colspan='").append(NBCOLUMNS - 1).append("'>"); //$NON-NLS-1$ //$NON-NLS-2$
        // The anchor name is the key itself, which is the target of the matching link in
        // getSummaryTable.
        html.append("<a name='").append(key).append("'></a>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        html.append(STATISTICS.get(key));
        html.append("</th>"); //$NON-NLS-1$
        html.append("<th class='right'>"); //$NON-NLS-1$
        html.append("<a href='#top'>home</a>"); //$NON-NLS-1$
        html.append("</th>"); //$NON-NLS-1$
        html.append("</tr>"); //$NON-NLS-1$

        html.append("<tr>"); //$NON-NLS-1$
        // The key doubles as the column heading. The "&nbsp;" suffixes therefore render as
        // trailing spaces, and the three tables of one kind show the same heading.
        html.append("<td class='bold'><b>").append(key).append("</b></td>"); //$NON-NLS-1$ //$NON-NLS-2$
        html.append("<td class='bold right'><b>").append("Hits").append("</b></td>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        // The heading of the third column follows option: options 1 and 2 print Avg and option 3
        // prints Total, matching the value chosen for that column in each row.
        html.append("<td class='bold right'><b>") //$NON-NLS-1$
                .append(option == 1 ? "Avg" : option == 2 ? "Avg" : "Total").append("</b></td>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        html.append("<td class='bold right'><b>").append("Min").append("</b></td>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        html.append("<td class='bold right'><b>").append("Max").append("</b></td>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        html.append("<td class='bold right'><b>").append("Percent").append("</b></td>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        html.append("<td class='bold'><b>").append("&nbsp;").append("</b></td>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        html.append("</tr>"); //$NON-NLS-1$

        long percent;
        long width;

        JadeHttpMonitorVOData data;
        // Rows are written in list order, so the ORDER BY used in loadData, plus any zero rows it
        // inserted, decides the order on the page.
        for (Iterator<JadeHttpMonitorVOData> iter = items.iterator(); iter.hasNext();) {
            data = iter.next();
            html.append("<tr>"); //$NON-NLS-1$
            html.append("<td><b>"); //$NON-NLS-1$
            // The link carries getKey(), the value the filter expects, while the text shows
            // getItem(); for an hour the key is 14 and the text 14-15. Escaping the whole href
            // turns the '&' between parameters into &amp;, which the browser reads back as '&'.
            html.append("<a href='?").append(escapeHtml(addFilter(filterString, key, data.getKey()))).append("'>") //$NON-NLS-1$ //$NON-NLS-2$
                    .append(escapeHtml(data.getItem())).append("</a>"); //$NON-NLS-1$
            html.append("</b></td>"); //$NON-NLS-1$
            html.append("<td class='right'>"); //$NON-NLS-1$
            html.append(data.getCount());
            html.append("</td>"); //$NON-NLS-1$
            html.append("<td class='right'>"); //$NON-NLS-1$
            if (option == 1) {
                html.append(data.getAverageDuration());
            } else if (option == 2) {
                html.append(data.getAverageDuration());
            } else {
                html.append(data.getTotalDuration());
            }
            html.append("</td>"); //$NON-NLS-1$

            // bargraph
            if (option == 1) {
                // percent is in hundredths of a percent: the chosen measure times 10000 divided by
                // totalCount, with integer division. A totalCount of zero gives 0 instead of
                // dividing. Example: 37 hits out of 1000 gives 370.
                percent = (0 == totalCount) ? 0 : data.getCount() * 10000 / totalCount;
            } else if (option == 2) {
                percent = (0 == totalCount) ? 0 : data.getAverageDuration() * 10000 / totalCount;
            } else {
                percent = (0 == totalCount) ? 0 : data.getTotalDuration() * 10000 / totalCount;
            }

            html.append("<td class='right'>"); //$NON-NLS-1$
            html.append(data.getMinDuration());
            html.append("</td>"); //$NON-NLS-1$
            html.append("<td class='right'>"); //$NON-NLS-1$
            html.append(data.getMaxDuration());
            html.append("</td>"); //$NON-NLS-1$
            // The integer part of the percentage: with 370 this is 3, the fraction is 370 - 300 =
            // 70, and the cell shows 3.70%.
            width = percent / 100; // partie entiere
            html.append("<td class='right'>"); //$NON-NLS-1$
            html.append(width).append('.')
                    .append(JadeStringUtil.rightJustifyInteger("" + (percent - width * 100), 2)).append("%"); //$NON-NLS-1$ //$NON-NLS-2$
            html.append("</td>"); //$NON-NLS-1$
            html.append("<td>"); //$NON-NLS-1$
            // The bar is 3 pixels per whole percent, so 370 draws a 9-pixel bar. A percent from 1
            // to 99 still writes the image, but with width 0; a percent of 0 writes a blank cell
            // instead.
            if (percent > 0) {
                html.append("<img src='./").append(SUMMARY_PATH).append("images/1px.png' width='") //$NON-NLS-1$ //$NON-NLS-2$
                        .append(width * 3).append("' height='10'>"); // 3pixel/ "." //$NON-NLS-1$
            } else {
                html.append("&nbsp;"); //$NON-NLS-1$
            }
            html.append("</td>"); //$NON-NLS-1$
            html.append("</tr>"); //$NON-NLS-1$
        }
        return html.toString();
    }

    /**
     * Option 3: the third column and the bar both use each row's total duration.
     */
    public static String getTotalTable(JadeHttpMonitorVOSummary vo,
            String key,
            List<JadeHttpMonitorVOData> items,
            long totalCount) {
        return getTable(vo, key, items, totalCount, 3);
    }

    /**
     * Top 30 actions by hit count. Ties are broken by average duration and then by name, so the
     * order is fixed between runs.
     */
    protected static void loadActions(JadeHttpMonitorVOSummary vo) {
        loadData(vo, vo.getActions(), "act", //$NON-NLS-1$
                "total_count DESC, average_duration DESC, act", DEFAULT_LIMIT, ITEM_TYPE_STRING, 0, 0, null, null, 0); //$NON-NLS-1$
    }

    protected static void loadActionTimes(JadeHttpMonitorVOSummary vo) {
        loadData(vo, vo.getActionTimes(), "act", //$NON-NLS-1$
                "average_duration DESC, total_count DESC, act", DEFAULT_LIMIT, ITEM_TYPE_STRING, 0, 0, null, null, 0); //$NON-NLS-1$
    }

    protected static void loadActionTotal(JadeHttpMonitorVOSummary vo) {
        loadData(vo, vo.getActionTotal(), "act", //$NON-NLS-1$
                "total_duration DESC, total_count DESC, act", DEFAULT_LIMIT, ITEM_TYPE_STRING, 0, 0, null, null, 0); //$NON-NLS-1$
    }

    /**
     * Runs one grouped query and appends one JadeHttpMonitorVOData per group to list; the list is
     * never cleared, so loading the same value object twice doubles its rows. For hours, weekdays
     * and dates, zero rows are inserted for the values the query did not return, which needs the
     * query ordered ascending for hours and weekdays and descending for dates. currentDate and
     * lastDate, both given or both null, bound the date range; calendarFunction selects the step
     * between them.
     */
    protected static void loadData(JadeHttpMonitorVOSummary vo,
            List<JadeHttpMonitorVOData> list,
            String sqlItem,
            String sqlOrderBy,
            int limit,
            int itemType,
            int itemDateFormat,
            int keyDateFormat,
            JADate currentDate,
            JADate lastDate,
            int calendarFunction) {
        // Without a default JDBC URL nothing is queried and the list stays as it was, so the
        // report shows empty tables.
        if (!JadeStringUtil.isBlank(Jade.getInstance().getDefaultJdbcUrl())) {
            Connection connection = null;
            Statement stmt = null;
            StringBuilder builder = new StringBuilder();
            ResultSet rs = null;
            String methodName = "loadData()"; //$NON-NLS-1$
            try {
                connection = JadeJdbcDriverManager.getInstance().getConnection(Jade.getInstance().getDefaultJdbcUrl());
                stmt = connection.createStatement();

                // Hour and weekday cursors track the next value that still needs a row. The string
                // and int loaders never move them, so for those loaders the loop tests on them
                // always pass.
                int currentHour = 0;
                int lastHour = 24;
                int currentDay = 1; // 1=sunday; 7=saturday
                int lastDay = 8;

                // Only rows read from the result count against limit; zero rows inserted to fill
                // gaps do not.
                int number = 0; // nombre de lignes ajoutees
                // Each group gets its hit count and its average, minimum, maximum and total millis
                // under fixed aliases, which are read back below by name.
                builder.append("SELECT ").append(sqlItem) //$NON-NLS-1$
                        .append(" as item, COUNT(*) as total_count, AVG(millis) as average_duration, MIN(millis) as min_duration, MAX(millis) as max_duration, SUM(millis) as total_duration FROM "); //$NON-NLS-1$
                if (!JadeStringUtil.isBlank(Jade.getInstance().getDefaultJdbcSchema())) {
                    builder.append(Jade.getInstance().getDefaultJdbcSchema()).append('.');
                }
                builder.append(TABLE);
                // For date tables only, rows at or before lastDate are excluded in SQL. This WHERE
                // is the one that addFilters detects, after which it joins the filters with AND.
                if (lastDate != null) {
                    String selectLimit = JACalendar.format(lastDate, keyDateFormat);
                    builder.append(" WHERE ").append(sqlItem).append('>').append(selectLimit); //$NON-NLS-1$
                }
                addFilters(builder, vo);
                // The GROUP BY uses the same expression as the selected item, so each distinct
                // hour, weekday, date or name becomes one row.
                builder.append(" GROUP BY ").append(sqlItem).append(" ORDER BY ").append(sqlOrderBy); //$NON-NLS-1$ //$NON-NLS-2$
                rs = stmt.executeQuery(builder.toString());
                // Reading stops at the end of the result, at limit when limit is nonzero, once all
                // 24 hours or all seven weekdays are covered, or once currentDate has stepped back
                // to lastDate. The loops in this method treat a compare result of 2 as the first
                // date lying after the second, and 1 as it lying before. rs.next() is tested
                // first, so it advances the cursor even on the pass where another condition ends
                // the loop.
                while (rs.next() && (limit == 0 || number < limit) && (currentHour < lastHour)
                        && (currentDay < lastDay) && ((currentDate == null) || (lastDate == null)
                                || (CALENDAR.compare(currentDate, lastDate) == 2))) {
                    number++;

                    String itemValue = null;
                    String keyValue = null;
                    JADate date = null;

                    // For the string type the grouped value is both the displayed text and the
                    // filter key that the row's link passes back.
                    if (itemType == ITEM_TYPE_STRING) {
                        keyValue = rs.getString("item"); //$NON-NLS-1$
                        itemValue = keyValue;
                    } else if (itemType == ITEM_TYPE_INT) {
                        keyValue = "" + rs.getInt("item"); //$NON-NLS-1$ //$NON-NLS-2$
                        itemValue = keyValue;
                    } else if (itemType == ITEM_TYPE_DATE) {
                        keyValue = "" + rs.getInt("item"); //$NON-NLS-1$ //$NON-NLS-2$
                        date = JADate.newDateFromAMJ(JadeStringUtil.fill(keyValue, '0', 8));
                        // verifier que toutes les dates et les mois soit remplis
                        if ((currentDate != null) && (lastDate != null)) {
                            // Inserts a zero row for every step between currentDate and the
                            // returned date. Example for days: with currentDate at day D and a
                            // returned row for D-2, a zero row for D-1 is added and currentDate
                            // steps to D-2, so the real row lands in its place.
                            while ((CALENDAR.compare(date, lastDate) == 2)
                                    && (CALENDAR.compare(date, currentDate) == 1)) {
                                itemValue = JACalendar.format(currentDate, itemDateFormat);
                                keyValue = JACalendar.format(currentDate, keyDateFormat);
                                list.add(new JadeHttpMonitorVOData(itemValue, keyValue, 0, 0, 0, 0, 0));
                                if (calendarFunction == CALENDAR_ADDMONTH) {
                                    currentDate = CALENDAR.addMonths(currentDate, -1);
                                } else if (calendarFunction == CALENDAR_ADDDAYS) {
                                    currentDate = CALENDAR.addDays(currentDate, -1);
                                }
                            }
                        }
                        // The displayed text and the key are reformatted from the parsed date,
                        // replacing any values left by the fill loop above.
                        itemValue = JACalendar.format(date, itemDateFormat);
                        keyValue = JACalendar.format(date, keyDateFormat);
                    } else if (itemType == ITEM_TYPE_HOUR) {
                        // Inserts zero rows for missing hours below the returned one. Example: if
                        // the first rows are hours 3 and 5, zero rows for 0, 1 and 2 come before
                        // 3, and one for 4 comes before 5.
                        int hour = rs.getInt("item"); //$NON-NLS-1$
                        while (hour > currentHour) {
                            itemValue = JadeStringUtil.rightJustifyInteger("" + currentHour, 2) + "-" //$NON-NLS-1$ //$NON-NLS-2$
                                    + JadeStringUtil.rightJustifyInteger("" + (currentHour + 1), 2); //$NON-NLS-1$
                            keyValue = JadeStringUtil.rightJustifyInteger("" + currentHour, 2); //$NON-NLS-1$
                            list.add(new JadeHttpMonitorVOData(itemValue, keyValue, 0, 0, 0, 0, 0));
                            currentHour++;
                        }
                        itemValue = JadeStringUtil.rightJustifyInteger("" + hour, 2) + "-" //$NON-NLS-1$ //$NON-NLS-2$
                                + JadeStringUtil.rightJustifyInteger("" + (hour + 1), 2); //$NON-NLS-1$
                        // The key is the two-digit start hour, which the hour filter and the head
                        // display expect, while the text shows the range, such as 05-06.
                        keyValue = JadeStringUtil.rightJustifyInteger("" + hour, 2); //$NON-NLS-1$
                    } else if (itemType == ITEM_TYPE_WEEKDAY) {
                        // Weekdays fill the same way as hours, starting from currentDay 1 and
                        // using DAYS_OF_WEEK for the text; the returned day itself is used as an
                        // array index.
                        int day = rs.getInt("item"); //$NON-NLS-1$
                        while (day > currentDay) {
                            itemValue = DAYS_OF_WEEK[currentDay];
                            keyValue = "" + currentDay; //$NON-NLS-1$
                            list.add(new JadeHttpMonitorVOData(itemValue, keyValue, 0, 0, 0, 0, 0));
                            currentDay++;
                        }
                        itemValue = DAYS_OF_WEEK[day];
                        keyValue = "" + day; //$NON-NLS-1$
                    }
                    // A date row is only added while it lies after lastDate; other item types have
                    // no date and are always added.
                    if ((date == null) || (lastDate == null) || (CALENDAR.compare(date, lastDate) == 2)) {
                        list.add(new JadeHttpMonitorVOData(itemValue, keyValue, rs.getLong("total_count"), //$NON-NLS-1$
                                rs.getLong("average_duration"), rs.getLong("min_duration"), rs.getLong("max_duration"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                                rs.getLong("total_duration"))); //$NON-NLS-1$

                        // Each added row moves the date cursor one step back, so the next expected
                        // date or month follows on directly from this one.
                        if (currentDate != null) {
                            if (calendarFunction == CALENDAR_ADDMONTH) {
                                currentDate = CALENDAR.addMonths(currentDate, -1);
                            } else if (calendarFunction == CALENDAR_ADDDAYS) {
                                currentDate = CALENDAR.addDays(currentDate, -1);
                            }
                        }
                        // The hour and weekday cursors move past the value just added, so the next
                        // gap fill starts after it.
                        if (itemType == ITEM_TYPE_HOUR) {
                            currentHour++;
                        }
                        if (itemType == ITEM_TYPE_WEEKDAY) {
                            currentDay++;
                        }
                    }
                }

                // verifie que les elements sont remplis jusqu'a la fin des mois
                if ((lastDate != null) && (currentDate != null)) {
                    // After the last row, zero rows are added from currentDate down to, but not
                    // including, lastDate, so the date tables always cover the full range.
                    while (CALENDAR.compare(currentDate, lastDate) == 2) {
                        String itemValue = JACalendar.format(currentDate, itemDateFormat);
                        String keyValue = JACalendar.format(currentDate, keyDateFormat);
                        list.add(new JadeHttpMonitorVOData(itemValue, keyValue, 0, 0, 0, 0, 0));
                        if (calendarFunction == CALENDAR_ADDMONTH) {
                            currentDate = CALENDAR.addMonths(currentDate, -1);
                        } else if (calendarFunction == CALENDAR_ADDDAYS) {
                            currentDate = CALENDAR.addDays(currentDate, -1);
                        }
                    }
                }

                // verifier que toutes les heures soient remplies
                if (itemType == ITEM_TYPE_HOUR) {
                    // Completes the 24 hour rows after the last returned hour; with no rows at
                    // all, this adds 00-01 through 23-24.
                    while (currentHour < lastHour) {
                        String itemValue = JadeStringUtil.rightJustifyInteger("" + currentHour, 2) + "-" //$NON-NLS-1$ //$NON-NLS-2$
                                + JadeStringUtil.rightJustifyInteger("" + (currentHour + 1), 2); //$NON-NLS-1$
                        String keyValue = JadeStringUtil.rightJustifyInteger("" + currentHour, 2); //$NON-NLS-1$
                        list.add(new JadeHttpMonitorVOData(itemValue, keyValue, 0, 0, 0, 0, 0));
                        currentHour++;
                    }
                }

                // verifier que tous les jours de la semaine soit rempli
                if (itemType == ITEM_TYPE_WEEKDAY) {
                    // Completes the weekday rows up to Saturday, index 7, so the table always has
                    // seven rows when the query succeeds.
                    while (currentDay < lastDay) {
                        String itemValue = DAYS_OF_WEEK[currentDay];
                        String keyValue = "" + currentDay; //$NON-NLS-1$
                        list.add(new JadeHttpMonitorVOData(itemValue, keyValue, 0, 0, 0, 0, 0));
                        currentDay++;
                    }
                }

                // The query only reads, but it is committed so that the pooled connection is
                // returned without an open transaction.
                connection.commit();
            } catch (Exception e) {
                // The warning includes the full SQL text. Rows already added to the list are kept,
                // so after a failure the table may be partly filled.
                JadeLogger.warn(JadeHttpMonitorServletUtil.class, e.toString() + ": " + builder.toString()); //$NON-NLS-1$
                if (!(connection == null)) {
                    try {
                        connection.rollback();
                    } catch (Exception e1) {
                        JadeCodingUtil.catchException(JadeHttpMonitorServlet.class, methodName, e1);
                    }
                }
            } finally {
                // Closes the result set, then the statement, then the connection, each in its own
                // try, so a failed close does not skip the later ones.
                if (!(rs == null)) {
                    try {
                        rs.close();
                    } catch (Exception e1) {
                        JadeCodingUtil.catchException(JadeHttpMonitorServlet.class, methodName, e1);
                    }
                }
                if (!(stmt == null)) {
                    try {
                        stmt.close();
                    } catch (Exception e1) {
                        JadeCodingUtil.catchException(JadeHttpMonitorServlet.class, methodName, e1);
                    }
                }
                if (!(connection == null)) {
                    try {
                        connection.close();
                    } catch (Exception e1) {
                        JadeCodingUtil.catchException(JadeHttpMonitorServlet.class, methodName, e1);
                    }
                }
            }
        }
    }

    /**
     * All hours are read in ascending order with no limit; the ascending order is what the hour
     * gap filling relies on.
     */
    protected static void loadHours(JadeHttpMonitorVOSummary vo) {
        loadData(vo, vo.getHours(), "FLOOR(tt/10000)", "FLOOR(tt/10000)", 0, ITEM_TYPE_HOUR, 0, 0, null, null, //$NON-NLS-1$ //$NON-NLS-2$
                0);
    }

    /**
     * Covers the last 30 days, newest first, stepping one day back from today. Both the row limit
     * and the start of the range come from DEFAULT_LIMIT.
     */
    protected static void loadLastDays(JadeHttpMonitorVOSummary vo) {
        loadData(vo, vo.getLastDays(), "dd", "dd DESC", DEFAULT_LIMIT, ITEM_TYPE_DATE, 0, 10, JACalendar.today(), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                CALENDAR.addDays(JACalendar.today(), -DEFAULT_LIMIT), CALENDAR_ADDDAYS);
    }

    /**
     * Covers twelve months back from the current month, newest first, stepping one month at a
     * time, with at most 12 result rows.
     */
    protected static void loadLastMonths(JadeHttpMonitorVOSummary vo) {
        JADate currentDate = JACalendar.today();
        JADate lastDate = CALENDAR.addMonths(currentDate, -12);
        // Both ends get the same day value, so that comparisons and month steps between them deal
        // with months and not with the day within the month.
        currentDate.setDay(0);
        lastDate.setDay(0);
        loadData(vo, vo.getLastMonths(), "FLOOR(dd/100)", "FLOOR(dd/100) DESC", 12, ITEM_TYPE_DATE, 1, 11, //$NON-NLS-1$ //$NON-NLS-2$
                currentDate, lastDate, CALENDAR_ADDMONTH);
    }

    /**
     * Servlet tables pass limit 0, so every servlet is listed; action and visitor tables stop at
     * DEFAULT_LIMIT.
     */
    protected static void loadServlets(JadeHttpMonitorVOSummary vo) {
        loadData(vo, vo.getServlets(), "serv", //$NON-NLS-1$
                "total_count DESC, average_duration DESC, serv", 0, ITEM_TYPE_STRING, 0, 0, null, null, 0); //$NON-NLS-1$
    }

    protected static void loadServletTimes(JadeHttpMonitorVOSummary vo) {
        loadData(vo, vo.getServletTimes(), "serv", //$NON-NLS-1$
                "average_duration DESC, total_count DESC, serv", 0, ITEM_TYPE_STRING, 0, 0, null, null, 0); //$NON-NLS-1$
    }

    protected static void loadServletTotal(JadeHttpMonitorVOSummary vo) {
        loadData(vo, vo.getServletTotal(), "serv", //$NON-NLS-1$
                "total_duration DESC, total_count DESC, serv", 0, ITEM_TYPE_STRING, 0, 0, null, null, 0); //$NON-NLS-1$
    }

    /**
     * A null value object is ignored. The totals load first, and then each statistic list is
     * filled, each with its own connection and query.
     */
    public static void loadSummary(JadeHttpMonitorVOSummary vo) {
        if (vo == null) {
            return;
        }
        loadSummaryData(vo);
        loadYears(vo);
        loadLastMonths(vo);
        loadLastDays(vo);
        loadHours(vo);
        loadWeekDays(vo);
        loadServlets(vo);
        loadServletTimes(vo);
        loadServletTotal(vo);
        loadActions(vo);
        loadActionTimes(vo);
        loadActionTotal(vo);
        loadVisitors(vo);
        loadVisitorTimes(vo);
        loadVisitorTotal(vo);
    }

    /**
     * Reads one aggregate row over all rows that match the filters, with no GROUP BY, and stores
     * it as the value object's summary data under the label "Summary".
     */
    protected static void loadSummaryData(JadeHttpMonitorVOSummary vo) {
        if (!JadeStringUtil.isBlank(Jade.getInstance().getDefaultJdbcUrl())) {
            Connection connection = null;
            Statement stmt = null;
            StringBuilder builder = new StringBuilder();
            ResultSet rs = null;
            String methodName = "loadSummaryData()"; //$NON-NLS-1$
            try {
                connection = JadeJdbcDriverManager.getInstance().getConnection(Jade.getInstance().getDefaultJdbcUrl());
                stmt = connection.createStatement();

                builder.append("SELECT COUNT(*) as total_count, AVG(millis) as average_duration, MIN(millis) as min_duration, MAX(millis) as max_duration, SUM(millis) as total_duration FROM "); //$NON-NLS-1$
                if (!JadeStringUtil.isBlank(Jade.getInstance().getDefaultJdbcSchema())) {
                    builder.append(Jade.getInstance().getDefaultJdbcSchema()).append('.');
                }
                builder.append(TABLE);
                // No WHERE has been added before this call, so the first active filter opens one.
                addFilters(builder, vo);
                rs = stmt.executeQuery(builder.toString());
                // An aggregate without GROUP BY returns one row. When it is missing or the query
                // fails, the summary data is not set by this call.
                if (rs.next()) {
                    vo.setSummaryData(new JadeHttpMonitorVOData("Summary", "Summary", rs.getLong("total_count"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                            rs.getLong("average_duration"), rs.getLong("min_duration"), //$NON-NLS-1$ //$NON-NLS-2$
                            rs.getLong("max_duration"), rs.getLong("total_duration"))); //$NON-NLS-1$ //$NON-NLS-2$
                }
                // Committed for the same reason as in loadData: a read-only statement, but nothing
                // is left open on the connection.
                connection.commit();
            } catch (Exception e) {
                JadeLogger.warn(JadeHttpMonitorServletUtil.class, e.toString() + ": " + builder.toString()); //$NON-NLS-1$
                if (!(connection == null)) {
                    try {
                        connection.rollback();
                    } catch (Exception e1) {
                        JadeCodingUtil.catchException(JadeHttpMonitorServlet.class, methodName, e1);
                    }
                }
            } finally {
                if (!(rs == null)) {
                    try {
                        rs.close();
                    } catch (Exception e1) {
                        JadeCodingUtil.catchException(JadeHttpMonitorServlet.class, methodName, e1);
                    }
                }
                if (!(stmt == null)) {
                    try {
                        stmt.close();
                    } catch (Exception e1) {
                        JadeCodingUtil.catchException(JadeHttpMonitorServlet.class, methodName, e1);
                    }
                }
                if (!(connection == null)) {
                    try {
                        connection.close();
                    } catch (Exception e1) {
                        JadeCodingUtil.catchException(JadeHttpMonitorServlet.class, methodName, e1);
                    }
                }
            }
        }
    }

    /**
     * Top 30 client addresses by hit count, with ties broken by average duration and then by
     * address.
     */
    protected static void loadVisitors(JadeHttpMonitorVOSummary vo) {
        loadData(vo, vo.getVisitors(), "addr", //$NON-NLS-1$
                "total_count DESC, average_duration DESC, addr", DEFAULT_LIMIT, ITEM_TYPE_STRING, 0, 0, null, null, 0); //$NON-NLS-1$
    }

    protected static void loadVisitorTimes(JadeHttpMonitorVOSummary vo) {
        loadData(vo, vo.getVisitorTimes(), "addr", //$NON-NLS-1$
                "average_duration DESC, total_count DESC, addr", DEFAULT_LIMIT, ITEM_TYPE_STRING, 0, 0, null, null, 0); //$NON-NLS-1$
    }

    protected static void loadVisitorTotal(JadeHttpMonitorVOSummary vo) {
        loadData(vo, vo.getVisitorTotal(), "addr", //$NON-NLS-1$
                "total_duration DESC, total_count DESC, addr", DEFAULT_LIMIT, ITEM_TYPE_STRING, 0, 0, null, null, 0); //$NON-NLS-1$
    }

    /**
     * Weekdays are read ascending by dow, as the weekday gap filling needs, with no limit.
     */
    protected static void loadWeekDays(JadeHttpMonitorVOSummary vo) {
        loadData(vo, vo.getWeekDays(), "dow", "dow", 0, ITEM_TYPE_WEEKDAY, 0, 0, null, null, 0); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Years are read newest first with no limit. They are read through getString, so each row's
     * text and key are the value as returned by the driver.
     */
    protected static void loadYears(JadeHttpMonitorVOSummary vo) {
        loadData(vo, vo.getYears(), "FLOOR(dd/10000)", "FLOOR(dd/10000) DESC", 0, ITEM_TYPE_STRING, 0, 0, null, null, 0); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * A keepMonths of zero or less deletes nothing. Otherwise every row whose dd is on or before
     * the day keepMonths months before today is removed; with 3, that day and all earlier ones go.
     */
    public static void purgeJdbc(int keepMonths) {
        if (!(keepMonths <= 0) && !JadeStringUtil.isBlank(Jade.getInstance().getDefaultJdbcUrl())) {
            Connection connection = null;
            Statement stmt = null;
            StringBuilder builder = new StringBuilder();
            String methodName = "purgeJdbc()"; //$NON-NLS-1$
            try {
                connection = JadeJdbcDriverManager.getInstance().getConnection(Jade.getInstance().getDefaultJdbcUrl());
                stmt = connection.createStatement();

                JADate currentDate = JACalendar.today();
                // reculer de keepMonths
                JADate firstDate = CALENDAR.addMonths(currentDate, -keepMonths);
                // Format 10 is the same format that loadLastDays uses for its dd lower bound, here
                // used as the deletion cutoff.
                String selectLimit = JACalendar.format(firstDate, 10);
                builder.append("DELETE FROM "); //$NON-NLS-1$
                if (!JadeStringUtil.isBlank(Jade.getInstance().getDefaultJdbcSchema())) {
                    builder.append(Jade.getInstance().getDefaultJdbcSchema()).append(".");
                }
                builder.append(TABLE);
                // The comparison is <=, so rows on the cutoff day itself are deleted as well.
                builder.append(" WHERE dd<=").append(selectLimit); //$NON-NLS-1$
                stmt.execute(builder.toString());
                // The commit is only issued when the connection is not in auto-commit mode, where
                // the delete is already committed.
                if (!connection.getAutoCommit()) {
                    connection.commit();
                }
            } catch (Exception e) {
                JadeLogger.warn(JadeHttpMonitorServletUtil.class, e.toString() + ": " + builder.toString()); //$NON-NLS-1$
                if (!(connection == null)) {
                    try {
                        connection.rollback();
                    } catch (Exception e1) {
                        JadeCodingUtil.catchException(JadeHttpMonitorServlet.class, methodName, e1);
                    }
                }
            } finally {
                if (!(stmt == null)) {
                    try {
                        stmt.close();
                    } catch (Exception e1) {
                        JadeCodingUtil.catchException(JadeHttpMonitorServlet.class, methodName, e1);
                    }
                }
                if (!(connection == null)) {
                    try {
                        connection.close();
                    } catch (Exception e1) {
                        JadeCodingUtil.catchException(JadeHttpMonitorServlet.class, methodName, e1);
                    }
                }
            }
        }
    }

    /**
     * All members are static, so the private constructor blocks instances.
     */
    private JadeHttpMonitorServletUtil() {
    }

}
