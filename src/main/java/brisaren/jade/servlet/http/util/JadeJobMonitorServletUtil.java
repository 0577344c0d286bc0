/*
 * Reads grouped job-duration statistics from the JADEMONJ table over JDBC and renders them as HTML
 * table rows for a monitor page. loadSummary fills a JadeJobMonitorVOSummary with one overall
 * total from loadSummaryData and one list per statistic from loadData. Every query is narrowed by
 * the same filter values held in the summary object, through addFilters. The get...Table methods
 * then turn the filled lists into rows of NBCOLUMNS cells, whose item links point back to the same
 * page with one more filter set, built by getFilterString and addFilter. The keys in
 * STATISTICS_NAMES name the sections, the anchors and the link parameters. purgeJdbc separately
 * deletes rows older than a given number of months.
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

public final class JadeJobMonitorServletUtil {
    /**
     * One shared calendar instance used by every method for month and day arithmetic and for date
     * comparison.
     */
    private static final JACalendarGregorian CALENDAR = new JACalendarGregorian();
    /**
     * Values for loadData's calendarFunction that choose how currentDate steps back between slots:
     * by one day or by one month. Any other value, such as the 0 passed by the non-date loaders,
     * never moves currentDate.
     */
    private static final int CALENDAR_ADDDAYS = 2;
    private static final int CALENDAR_ADDMONTH = 1;

    public static final String CLASS = "Class";

    /**
     * The TIMES and TOTAL keys differ from the base key only by trailing &nbsp;. They display the
     * same but stay distinct as map keys and anchors, and addFilter strips the &nbsp; back to the
     * base filter name.
     */
    public static final String CLASSTIMES = "Class&nbsp;";
    public static final String CLASSTOTAL = "Class&nbsp;&nbsp;";
    public static final String DATE = "Date";
    /**
     * Indexed by the dow column value, so 1 gives Sunday and 7 gives Saturday. Index 0 is the
     * label parseInt's default of 0 falls back to in getSummaryTable.
     */
    private static final String[] DAYS_OF_WEEK = new String[] { "(unknown)", "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday" };
    /**
     * Row cap for the last-days list and the owner and queue lists. A limit of 0 in loadData means
     * no cap.
     */
    private static final int DEFAULT_LIMIT = 30;
    public static final String HOUR = "Hour";
    /**
     * Item types for loadData that decide how the grouped item column is read and labelled: as
     * text, as an int, as a date, as an hour with zero-filled gaps, or as a weekday with
     * zero-filled gaps.
     */
    private static final int ITEM_TYPE_DATE = 2;
    private static final int ITEM_TYPE_HOUR = 3;
    private static final int ITEM_TYPE_INT = 1;
    private static final int ITEM_TYPE_STRING = 0;
    private static final int ITEM_TYPE_WEEKDAY = 4;
    public static final String MONTH = "Month";
    /**
     * Every row built here spans this many cells. It matches the seven cells of getTable's header:
     * item, Hits, Avg or Total, Min, Max, Percent and the bar.
     */
    public static final int NBCOLUMNS = 7;
    public static final String OWNER = "Owner";
    public static final String OWNERTIMES = "Owner&nbsp;";
    public static final String OWNERTOTAL = "Owner&nbsp;&nbsp;";
    public static final String QUEUE = "Queue";
    public static final String QUEUETIMES = "Queue&nbsp;";
    public static final String QUEUETOTAL = "Queue&nbsp;&nbsp;";
    /**
     * Maps each statistic key to the section title shown in the summary index and in each getTable
     * header.
     */
    public static final Map<String, String> STATISTICS = new HashMap<String, String>();
    /**
     * Fixes the order in which getSummaryTable lists the sections. It holds 14 keys, an even
     * number, so the two-per-row layout closes every row it opens.
     */
    public static final List<String> STATISTICS_NAMES = new LinkedList<String>();
    public static final String SUMMARY_PAGE = "jobsummary.jsp";
    public static final String SUMMARY_PATH = "monitor/";
    /**
     * Table read by every query and purged by purgeJdbc. It is prefixed with the default JDBC
     * schema when that schema is set.
     */
    private static final String TABLE = "JADEMONJ";
    public static final String WEEKDAY = "Weekday";
    public static final String YEAR = "Year";

    static {
        // Time sections come first, then class, owner and queue, each as plain, TIMES and TOTAL
        // keys.
        STATISTICS_NAMES.add(YEAR);
        STATISTICS_NAMES.add(MONTH);
        STATISTICS_NAMES.add(DATE);
        STATISTICS_NAMES.add(HOUR);
        STATISTICS_NAMES.add(WEEKDAY);

        STATISTICS_NAMES.add(CLASS);
        STATISTICS_NAMES.add(CLASSTIMES);
        STATISTICS_NAMES.add(CLASSTOTAL);

        STATISTICS_NAMES.add(OWNER);
        STATISTICS_NAMES.add(OWNERTIMES);
        STATISTICS_NAMES.add(OWNERTOTAL);

        STATISTICS_NAMES.add(QUEUE);
        STATISTICS_NAMES.add(QUEUETIMES);
        STATISTICS_NAMES.add(QUEUETOTAL);

        // Titles for the keys above. getTable and getSummaryTable read them with STATISTICS.get,
        // so a key missing here would print as null.
        STATISTICS.put(YEAR, "Hits by year");
        STATISTICS.put(MONTH, "Hits for the last 12 months");
        STATISTICS.put(DATE, "Hits for the last 30 days");
        STATISTICS.put(HOUR, "Hits by hour");
        STATISTICS.put(WEEKDAY, "Hits by day of the week");

        STATISTICS.put(CLASS, "Top classes");
        STATISTICS.put(CLASSTIMES, "Most average time-consuming classes");
        STATISTICS.put(CLASSTOTAL, "Most total time-consuming classes");

        STATISTICS.put(OWNER, "Top owners");
        STATISTICS.put(OWNERTIMES, "Most average time-consuming owners");
        STATISTICS.put(OWNERTOTAL, "Most total time-consuming owners");

        STATISTICS.put(QUEUE, "Top queues");
        STATISTICS.put(QUEUETIMES, "Most average time-consuming queues");
        STATISTICS.put(QUEUETOTAL, "Most total time-consuming queues");
    }

    /**
     * Rebuilds an "a=1&b=2" string. Every token for key is dropped, with &nbsp; stripped from key
     * first, and key=value is appended last. Example: "Year=2014&Class=A" with key "Class&nbsp;"
     * and value "B" gives "Year=2014&Class=B".
     */
    private static String addFilter(String filterString, String key, String value) {
        // Splits the current filter string on '&' into "name=value" tokens, for example
        // "Year=2014" and "Class=A".
        List<String> tokens = JadeStringUtil.tokenize(filterString, "&");
        StringBuilder builder = new StringBuilder();
        // The match includes '=' so a token is dropped only for this exact name and not for
        // another name that merely starts with the same letters.
        String keyEquals = JadeStringUtil.change(key, "&nbsp;", "") + '=';
        for (Iterator<String> iter = tokens.iterator(); iter.hasNext();) {
            String item = iter.next();
            if (!JadeStringUtil.startsWith(item, keyEquals)) {
                if (builder.length() > 0) {
                    builder.append('&');
                }
                builder.append(item);
            }
        }
        // The new pair goes last, after any kept tokens. When every token was dropped, no leading
        // '&' is written.
        if (builder.length() > 0) {
            builder.append('&');
        }
        builder.append(keyEquals);
        builder.append(value);

        return builder.toString();
    }

    /**
     * Keeps a numeric filter value only if it consists of digits, otherwise yields NULL so that it can't alter the
     * query.
     * 
     * @param value
     * @return String
     */
    private static String toSqlNumber(String value) {
        // The whole value must be digits: "2014" is kept, while "2014 OR 1=1" or "-1" becomes
        // NULL. A comparison with NULL matches no row in SQL, so a bad filter yields an empty
        // result instead of changing the query.
        return value.matches("\\d+") ? value : "NULL";
    }

    /**
     * Quotes a text filter value by doubling its single quotes.
     * 
     * @param value
     * @return String
     */
    private static String toSqlText(String value) {
        // Doubling single quotes keeps the value inside the quoted literal that addFilters wraps
        // around it, for example O'Brien becomes O''Brien.
        return value.replace("'", "''");
    }

    /**
     * Encodes a plain text value for output in HTML content or attributes.
     * 
     * @param value
     * @return String
     */
    private static String escapeHtml(String value) {
        if (value == null) {
            return null;
        }
        // Each character is mapped on its own, so an '&' produced by one replacement is never
        // escaped again. For example a<b&"c" becomes a&lt;b&amp;&quot;c&quot;.
        StringBuilder out = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&':
                    out.append("&amp;");
                    break;
                case '<':
                    out.append("&lt;");
                    break;
                case '>':
                    out.append("&gt;");
                    break;
                case '"':
                    out.append("&quot;");
                    break;
                case '\'':
                    out.append("&#39;");
                    break;
                default:
                    out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * Add the general filters
     * 
     * @param builder
     * @param vo
     */
    protected static void addFilters(StringBuilder builder, JadeJobMonitorVOSummary vo) {
        // loadData may already have added a WHERE clause for its date limit. In that case every
        // filter here is joined with AND. The check is on lowercase text so either case is found.
        boolean hasWhere = JadeStringUtil.contains(builder.toString().toLowerCase(), " where ");

        if (!JadeStringUtil.isEmpty(vo.getFilterYear())) {
            if (!hasWhere) {
                builder.append(" WHERE ");
                hasWhere = true;
            } else {
                builder.append(" AND ");
            }
            // dd divided by 10000 and floored gives the year part. For example a dd of 20140315
            // gives 2014, which is compared with the year filter.
            builder.append(" FLOOR(dd/10000)=").append(toSqlNumber(vo.getFilterYear()));
        }

        if (!JadeStringUtil.isEmpty(vo.getFilterMonth())) {
            if (!hasWhere) {
                builder.append(" WHERE ");
                hasWhere = true;
            } else {
                builder.append(" AND ");
            }
            // Dividing by 100 instead keeps year and month together, so a dd of 20140315 gives
            // 201403. The month filter is therefore expected in that six-digit form.
            builder.append(" FLOOR(dd/100)=").append(toSqlNumber(vo.getFilterMonth()));
        }

        if (!JadeStringUtil.isEmpty(vo.getFilterDate())) {
            if (!hasWhere) {
                builder.append(" WHERE ");
                hasWhere = true;
            } else {
                builder.append(" AND ");
            }
            builder.append(" dd=").append(toSqlNumber(vo.getFilterDate()));
        }

        if (!JadeStringUtil.isEmpty(vo.getFilterHour())) {
            if (!hasWhere) {
                builder.append(" WHERE ");
                hasWhere = true;
            } else {
                builder.append(" AND ");
            }
            // tt divided by 10000 and floored gives the hour. For example a tt of 143005 gives 14.
            builder.append(" FLOOR(tt/10000)=").append(toSqlNumber(vo.getFilterHour()));
        }

        if (!JadeStringUtil.isEmpty(vo.getFilterWeekday())) {
            if (!hasWhere) {
                builder.append(" WHERE ");
                hasWhere = true;
            } else {
                builder.append(" AND ");
            }
            // The weekday filter is compared directly with the stored dow number.
            builder.append(" dow=").append(toSqlNumber(vo.getFilterWeekday()));
        }

        if (!JadeStringUtil.isEmpty(vo.getFilterClass())) {
            if (!hasWhere) {
                builder.append(" WHERE ");
                hasWhere = true;
            } else {
                builder.append(" AND ");
            }
            // Text filters need no leading space because " WHERE " and " AND " above already end
            // with one.
            builder.append("classname='").append(toSqlText(vo.getFilterClass())).append('\'');
        }

        if (!JadeStringUtil.isEmpty(vo.getFilterOwner())) {
            if (!hasWhere) {
                builder.append(" WHERE ");
                hasWhere = true;
            } else {
                builder.append(" AND ");
            }
            builder.append("owner='").append(toSqlText(vo.getFilterOwner())).append('\'');
        }

        if (!JadeStringUtil.isEmpty(vo.getFilterQueue())) {
            if (!hasWhere) {
                builder.append(" WHERE ");
                hasWhere = true;
            } else {
                builder.append(" AND ");
            }
            builder.append("queue='").append(toSqlText(vo.getFilterQueue())).append('\'');
        }
    }

    /**
     * Option 2 renders the average column. Its percent divides each item's average duration by
     * totalCount.
     */
    public static String getAverageTable(JadeJobMonitorVOSummary vo, String key, List<JadeJobMonitorVOData> items, long totalCount) {
        return getTable(vo, key, items, totalCount, 2);
    }

    /**
     * An empty full-width row used as a spacer between sections.
     */
    public static String getBlankLine() {
        StringBuilder html = new StringBuilder();
        html.append("<tr>");
        html.append("<td colspan='").append(NBCOLUMNS).append("'>");
        html.append("&nbsp;");
        html.append("</td>");
        html.append("</tr>");
        return html.toString();
    }

    /**
     * @param vo
     * @return String
     */
    private static String getFilterString(JadeJobMonitorVOSummary vo) {
        // Builds "Name=value" pairs joined by '&' from every non-blank filter, in a fixed order
        // and with the plain keys, for example "Year=2014&Class=A". getTable uses this as the base
        // for every item link.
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
        if (!JadeStringUtil.isBlank(vo.getFilterClass())) {
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(CLASS).append('=').append(vo.getFilterClass());
        }
        if (!JadeStringUtil.isBlank(vo.getFilterOwner())) {
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(OWNER).append('=').append(vo.getFilterOwner());
        }
        if (!JadeStringUtil.isBlank(vo.getFilterQueue())) {
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(QUEUE).append('=').append(vo.getFilterQueue());
        }
        return builder.toString();
    }

    /**
     * Option 1 renders hit counts. Its percent is each item's count over totalCount.
     */
    public static String getHitsTable(JadeJobMonitorVOSummary vo, String key, List<JadeJobMonitorVOData> items, long totalCount) {
        return getTable(vo, key, items, totalCount, 1);
    }

    /**
     * Returns the title row, an index of links to every section, the active filters in readable
     * form, and the overall totals from vo.getSummaryData(). Filter values are HTML-escaped before
     * output.
     */
    public static String getSummaryTable(JadeJobMonitorVOSummary vo) {
        StringBuilder html = new StringBuilder();
        html.append("<tr>");
        html.append("<th colspan='").append(NBCOLUMNS).append("'>");
        html.append("Job Server usage statistics").append(" until ").append(vo.getDate()).append(" at ").append(
                vo.getTime());
        html.append("</th>");
        html.append("</tr>");

        // Keys alternate between the wide left cell, which opens a row, and the right cell, which
        // closes it. So two section links share each row.
        boolean firstColumn = true;
        for (Iterator<String> iter = STATISTICS_NAMES.iterator(); iter.hasNext();) {
            String key = iter.next();

            if (firstColumn) {
                html.append("<tr>");
                html.append("<td colspan='").append(NBCOLUMNS - 1).append("'>");
                html.append("<a href='#").append(key).append("'>");
                html.append(STATISTICS.get(key));
                html.append("</a></td>");
            } else {
                html.append("<td class='right'>");
                html.append("<a href='#").append(key).append("'>");
                html.append(STATISTICS.get(key));
                html.append("</a></td>");
                html.append("</tr>");
            }
            // The flag flips after each key. With an odd key count, the last row would stay open.
            firstColumn = !firstColumn;
        }

        html.append("<tr>");
        html.append("<td colspan='").append(NBCOLUMNS).append("'>");
        html.append("&nbsp;");
        html.append("</td>");
        html.append("</tr>");

        html.append("<tr>");
        html.append("<td colspan='").append(NBCOLUMNS).append("'><b>FILTERS</b>:").append("</td>");
        html.append("</tr>");

        // Each filter row appears only when its value is not blank. This mirrors the conditions in
        // getFilterString.
        if (!JadeStringUtil.isBlank(vo.getFilterYear())) {
            html.append("<tr>");
            html.append("<td><b>").append(YEAR).append("</b>:").append("</td>");
            html.append("<td colspan='").append(NBCOLUMNS - 1).append("'>");
            html.append(escapeHtml(vo.getFilterYear()));
            html.append("</td>");
            html.append("</tr>");
        }
        if (!JadeStringUtil.isBlank(vo.getFilterMonth())) {
            html.append("<tr>");
            html.append("<td><b>").append(MONTH).append("</b>:").append("</td>");
            html.append("<td colspan='").append(NBCOLUMNS - 1).append("'>");
            // A six-character month filter such as "201403" is shown as "03.2014": the part after
            // the fourth character, then a dot, then the first four characters.
            html.append(escapeHtml(vo.getFilterMonth().substring(4))).append('.').append(
                    escapeHtml(vo.getFilterMonth().substring(0, 4)));
            html.append("</td>");
            html.append("</tr>");
        }
        if (!JadeStringUtil.isBlank(vo.getFilterDate())) {
            html.append("<tr>");
            html.append("<td><b>").append(DATE).append("</b>:").append("</td>");
            html.append("<td colspan='").append(NBCOLUMNS - 1).append("'>");
            // The date filter is parsed into a JADate for display. If parsing or formatting
            // throws, the cell shows a blank and the exception is passed to catchException instead
            // of breaking the page.
            try {
                html.append(JACalendar.format(JADate.newDateFromAMJ(vo.getFilterDate())));
            } catch (Exception e) {
                html.append("&nbsp;");
                JadeCodingUtil.catchException(JadeJobMonitorServletUtil.class, "_addFilter()", e);
            }
            html.append("</td>");
            html.append("</tr>");
        }
        if (!JadeStringUtil.isBlank(vo.getFilterHour())) {
            html.append("<tr>");
            html.append("<td><b>").append(HOUR).append("</b>:").append("</td>");
            html.append("<td colspan='").append(NBCOLUMNS - 1).append("'>");
            // Shows the hour as a one-hour range. For example "14" becomes "14-15", with the end
            // hour right-justified to two places.
            html.append(escapeHtml(vo.getFilterHour())).append('-').append(
                    JadeStringUtil.rightJustifyInteger(
                            "" + (JadeStringUtil.parseInt(vo.getFilterHour(), 0) + 1), 2));
            html.append("</td>");
            html.append("</tr>");
        }
        if (!JadeStringUtil.isBlank(vo.getFilterWeekday())) {
            html.append("<tr>");
            html.append("<td><b>Day of week</b>:").append("</td>");
            html.append("<td colspan='").append(NBCOLUMNS - 1).append("'>");
            // parseInt falls back to 0 for a value that is not a number, which selects the
            // "(unknown)" label.
            html.append(DAYS_OF_WEEK[JadeStringUtil.parseInt(vo.getFilterWeekday(), 0)]);
            html.append("</td>");
            html.append("</tr>");
        }
        if (!JadeStringUtil.isBlank(vo.getFilterClass())) {
            html.append("<tr>");
            html.append("<td><b>Servlet").append("</b>:").append("</td>");
            html.append("<td colspan='").append(NBCOLUMNS - 1).append("'>");
            html.append(escapeHtml(vo.getFilterClass()));
            html.append("</td>");
            html.append("</tr>");
        }
        if (!JadeStringUtil.isBlank(vo.getFilterOwner())) {
            html.append("<tr>");
            html.append("<td><b>Action").append("</b>:").append("</td>");
            html.append("<td colspan='").append(NBCOLUMNS - 1).append("'>");
            html.append(escapeHtml(vo.getFilterOwner()));
            html.append("</td>");
            html.append("</tr>");
        }
        if (!JadeStringUtil.isBlank(vo.getFilterQueue())) {
            html.append("<tr>");
            html.append("<td><b>Visitor").append("</b>:").append("</td>");
            html.append("<td colspan='").append(NBCOLUMNS - 1).append("'>");
            html.append(escapeHtml(vo.getFilterQueue()));
            html.append("</td>");
            html.append("</tr>");
        }

        html.append("<tr>");
        html.append("<td colspan='").append(NBCOLUMNS).append("'>");
        html.append("&nbsp;");
        html.append("</td>");
        html.append("</tr>");

        html.append("<tr>");
        html.append("<td colspan='").append(NBCOLUMNS).append("'><b>TOTALS</b>:").append("</td>");
        html.append("</tr>");

        // Totals come from the single aggregate row loaded by loadSummaryData, under the same
        // filters as the lists.
        html.append("<tr>");
        html.append("<td><b>Total count").append("</b>:").append("</td>");
        html.append("<td colspan='").append(NBCOLUMNS - 1).append("'>");
        html.append(vo.getSummaryData().getCount());
        html.append("</td>");
        html.append("</tr>");

        html.append("<tr>");
        html.append("<td><b>Average duration").append("</b>:").append("</td>");
        html.append("<td colspan='").append(NBCOLUMNS - 1).append("'>");
        html.append(vo.getSummaryData().getAverageDuration());
        html.append("</td>");
        html.append("</tr>");

        html.append("<tr>");
        html.append("<td><b>Min duration").append("</b>:").append("</td>");
        html.append("<td colspan='").append(NBCOLUMNS - 1).append("'>");
        html.append(vo.getSummaryData().getMinDuration());
        html.append("</td>");
        html.append("</tr>");

        html.append("<tr>");
        html.append("<td><b>Max duration").append("</b>:").append("</td>");
        html.append("<td colspan='").append(NBCOLUMNS - 1).append("'>");
        html.append(vo.getSummaryData().getMaxDuration());
        html.append("</td>");
        html.append("</tr>");

        html.append("<tr>");
        html.append("<td><b>Total duration").append("</b>:").append("</td>");
        html.append("<td colspan='").append(NBCOLUMNS - 1).append("'>");
        html.append(vo.getSummaryData().getTotalDuration());
        html.append("</td>");
        html.append("</tr>");

        return html.toString();
    }

    /**
     * @param vo
     * @param key
     * @param items
     * @param totalCount
     * @param option
     * @return String
     */
    private static String getTable(JadeJobMonitorVOSummary vo, String key, List<JadeJobMonitorVOData> items, long totalCount, int option) {
        // Renders one statistic section: a title row with an anchor and a home link, a header row,
        // then one row per item. The option chooses which duration column and which percent base
        // are used: 1 hits, 2 average, 3 total.
        String filterString = getFilterString(vo);

        StringBuilder html = new StringBuilder();
        html.append("<tr>");
        html.append("<th colspan='").append(NBCOLUMNS - 1).append("'>");
        // The raw key serves as the anchor name. getSummaryTable links to the same keys, so the
        // &nbsp; variants get anchors distinct from the plain ones.
        html.append("<a name='").append(key).append("'></a>");
        html.append(STATISTICS.get(key));
        html.append("</th>");
        html.append("<th class='right'>");
        html.append("<a href='#top'>home</a>");
        html.append("</th>");
        html.append("</tr>");

        // The raw key is the first column heading, so TIMES and TOTAL keys show their trailing
        // &nbsp; as blank space.
        html.append("<tr>");
        html.append("<td class='bold'><b>");
        html.append(key);
        html.append("</b></td>");

        html.append("<td class='bold right'><b>");
        html.append("Hits");
        html.append("</b></td>");

        html.append("<td class='bold right'><b>");
        // Options 1 and 2 both label the column Avg. Only option 3, or any other value, shows
        // Total.
        html.append((option == 1) ? "Avg" : ((option == 2) ? "Avg" : "Total"));
        html.append("</b></td>");

        html.append("<td class='bold right'><b>");
        html.append("Min");
        html.append("</b></td>");

        html.append("<td class='bold right'><b>");
        html.append("Max");
        html.append("</b></td>");

        html.append("<td class='bold right'><b>");
        html.append("Percent");
        html.append("</b></td>");

        html.append("<td class='bold'><b>");
        html.append("&nbsp;");
        html.append("</b></td>");

        html.append("</tr>");

        // Rows keep the list order produced by loadData, including zero-count placeholder rows.
        for (Iterator<JadeJobMonitorVOData> iter = items.iterator(); iter.hasNext();) {
            JadeJobMonitorVOData data = iter.next();

            html.append("<tr>");

            html.append("<td><b>");
            // The link is a relative query string that keeps every current filter and sets this
            // section's filter to the item's key. The whole href is HTML-escaped, so '&' is
            // written as &amp; in the attribute.
            html.append("<a href='?").append(escapeHtml(addFilter(filterString, key, data.getKey()))).append("'>")
                    .append(escapeHtml(data.getItem())).append("</a>");
            html.append("</b></td>");

            html.append("<td class='right'>");
            html.append(data.getCount());
            html.append("</td>");

            html.append("<td class='right'>");
            if (option == 1) {
                html.append(data.getAverageDuration());
            } else if (option == 2) {
                html.append(data.getAverageDuration());
            } else {
                html.append(data.getTotalDuration());
            }
            html.append("</td>");

            // Percent is kept in hundredths of a percent as a whole number, and a totalCount of 0
            // gives 0. For example, count 37 over total 120 gives 37*10000/120 = 3083.
            long percent = 0l;
            if (option == 1) {
                percent = (totalCount == 0) ? 0l : (data.getCount() * 10000l / totalCount);
            } else if (option == 2) {
                percent = (totalCount == 0) ? 0l : (data.getAverageDuration() * 10000l / totalCount);
            } else {
                percent = (totalCount == 0) ? 0l : (data.getTotalDuration() * 10000l / totalCount);
            }

            html.append("<td class='right'>");
            html.append(data.getMinDuration());
            html.append("</td>");

            html.append("<td class='right'>");
            html.append(data.getMaxDuration());
            html.append("</td>");

            // Splits hundredths into whole and fractional parts. 3083 gives width 30 and remainder
            // 83, shown as "30.83%", with the remainder right-justified to two places.
            long width = percent / 100l;
            html.append("<td class='right'>");
            html.append(width).append('.').append(
                    JadeStringUtil.rightJustifyInteger("" + (percent - width * 100l), 2)).append("%");
            html.append("</td>");

            html.append("<td>");
            // The bar is three pixels per whole percent, so 30.83% draws a 90-pixel image. A zero
            // percent draws nothing.
            if (percent > 0) {
                html.append("<img src='./").append(SUMMARY_PATH).append("images/1px.png' width='").append(
                        width * 3l).append("' height='10'>");
            } else {
                html.append("&nbsp;");
            }
            html.append("</td>");

            html.append("</tr>");
        }

        return html.toString();
    }

    /**
     * Option 3 renders total duration, with each item's percent as its total duration over
     * totalCount.
     */
    public static String getTotalTable(JadeJobMonitorVOSummary vo, String key, List<JadeJobMonitorVOData> items, long totalCount) {
        return getTable(vo, key, items, totalCount, 3);
    }

    /**
     * Classes are loaded with limit 0, so every grouped class is listed. Owners and queues are
     * capped at DEFAULT_LIMIT.
     */
    protected static void loadClasses(JadeJobMonitorVOSummary vo) {
        loadData(vo, vo.getClasses(), "classname", "total_count DESC, average_duration DESC, classname", 0, ITEM_TYPE_STRING, 0, 0,
                null, null, 0);
    }

    protected static void loadClassTimes(JadeJobMonitorVOSummary vo) {
        loadData(vo, vo.getClassTimes(), "classname", "average_duration DESC, total_count DESC, classname", 0, ITEM_TYPE_STRING, 0, 0,
                null, null, 0);
    }

    protected static void loadClassTotal(JadeJobMonitorVOSummary vo) {
        loadData(vo, vo.getClassTotal(), "classname", "total_duration DESC, total_count DESC, classname", 0, ITEM_TYPE_STRING, 0, 0,
                null, null, 0);
    }

    /**
     * Load a list of data from the jdbc database. The _sqlItem_ field is put as is (column name or sql function like
     * FLOOR) into the query.
     * 
     * @param vo
     * @param list
     * @param sqlItem
     * @param sqlOrderBy
     * @param limit
     * @param itemType
     * @param itemDateFormat
     * @param keyDateFormat
     * @param currentDate
     * @param lastDate
     * @param calendarFunction
     */
    protected static void loadData(JadeJobMonitorVOSummary vo, List<JadeJobMonitorVOData> list, String sqlItem,
            String sqlOrderBy, int limit, int itemType, int itemDateFormat, int keyDateFormat, JADate currentDate,
            JADate lastDate, int calendarFunction) {
        // Does nothing when no default JDBC URL is configured, which leaves the list untouched.
        // Otherwise it only appends to the list it is given and never clears it.
        if (!JadeStringUtil.isBlank(Jade.getInstance().getDefaultJdbcUrl())) {
            Connection connection = null;
            Statement stmt = null;
            StringBuilder builder = new StringBuilder();
            ResultSet rs = null;
            String methodName = "loadData()";
            try {
                connection = JadeJdbcDriverManager.getInstance().getConnection(Jade.getInstance().getDefaultJdbcUrl());
                stmt = connection.createStatement();

                // Hour slots run from 0 up to 23 and weekday slots from 1 up to 7. These counters
                // track the next slot expected, so gaps can be filled with zero rows.
                int currentHour = 0;
                int lastHour = 24;
                int currentDay = 1;
                int lastDay = 8;

                // Counts result rows taken from the query, not placeholder rows, and is checked
                // against limit.
                int number = 0;

                // The generated query groups by the item expression and returns count, average,
                // min, max and sum of millis for each group. sqlItem is inserted as written, so it
                // may be a column or an expression such as FLOOR(dd/100).
                builder.append("SELECT ").append(sqlItem).append(
                        " as item, COUNT(*) as total_count, AVG(millis) as average_duration, MIN(millis) as min_duration, MAX(millis) as max_duration, SUM(millis) as total_duration FROM ");
                if (!JadeStringUtil.isBlank(Jade.getInstance().getDefaultJdbcSchema())) {
                    builder.append(Jade.getInstance().getDefaultJdbcSchema()).append('.');
                }
                builder.append(TABLE);
                // Add last date limit
                if (lastDate != null) {
                    // When a lastDate is given, only groups whose item is greater than lastDate
                    // formatted with keyDateFormat are selected. addFilters then sees this WHERE
                    // and joins its filters with AND.
                    String selectLimit = JACalendar.format(lastDate, keyDateFormat);
                    builder.append(" WHERE ").append(sqlItem).append('>').append(selectLimit);
                }
                // Add general filters
                addFilters(builder, vo);
                // The item expression is repeated in GROUP BY because the alias is not used there.
                // Ordering comes from the caller, and the gap filling below depends on it:
                // ascending for hours and weekdays, descending for the date lists.
                builder.append(" GROUP BY ").append(sqlItem).append(" ORDER BY ")
                        .append(sqlOrderBy);

                // Execute select
                rs = stmt.executeQuery(builder.toString());
                // Conditions are checked left to right, so rs.next() moves the cursor first.
                // Reading stops at the row limit (0 means none), once hour or day slots run out,
                // or, for date lists, once compare(currentDate, lastDate) no longer yields 2. When
                // either date is null, that last check passes.
                while (rs.next() && (limit == 0 || number < limit) && currentHour < lastHour
                        && currentDay < lastDay
                        && (currentDate == null || lastDate == null || CALENDAR.compare(currentDate, lastDate) == 2)) {
                    number++;
                    String itemValue = null;
                    String keyValue = null;
                    JADate date = null;
                    // For text and int items the same value serves as both the link key and the
                    // displayed label.
                    if (itemType == ITEM_TYPE_STRING) {
                        keyValue = rs.getString("item");
                        itemValue = keyValue;
                    } else if (itemType == ITEM_TYPE_INT) {
                        keyValue = "" + rs.getInt("item");
                        itemValue = keyValue;
                    } else if (itemType == ITEM_TYPE_DATE) {
                        keyValue = "" + rs.getInt("item");
                        // The int item is filled with '0' to eight characters before being parsed
                        // as a date. The label and key are then formatted from that date with the
                        // caller's two format codes.
                        date = JADate.newDateFromAMJ(JadeStringUtil.fill(keyValue, '0', 8));
                        if (currentDate != null && lastDate != null) {
                            // For as long as compare(date, lastDate) yields 2 and compare(date,
                            // currentDate) yields 1, this adds a zero row for currentDate and
                            // steps currentDate back one unit. Calendar slots with no result row
                            // still appear, in the same descending order.
                            while (CALENDAR.compare(date, lastDate) == 2
                                    && CALENDAR.compare(date, currentDate) == 1) {
                                itemValue = JACalendar.format(currentDate, itemDateFormat);
                                keyValue = JACalendar.format(currentDate, keyDateFormat);
                                list.add(new JadeJobMonitorVOData(itemValue, keyValue, 0, 0, 0, 0, 0));
                                if (calendarFunction == CALENDAR_ADDMONTH) {
                                    currentDate = CALENDAR.addMonths(currentDate, -1);
                                } else if (calendarFunction == CALENDAR_ADDDAYS) {
                                    currentDate = CALENDAR.addDays(currentDate, -1);
                                }
                            }
                        }
                        // After the gap loop, the row's own date gives its label and key.
                        itemValue = JACalendar.format(date, itemDateFormat);
                        keyValue = JACalendar.format(date, keyDateFormat);
                    } else if (itemType == ITEM_TYPE_HOUR) {
                        // Rows arrive in ascending hour order. For example, rows for hours 0 and 3
                        // give 00-01 with data, zero rows for 01-02 and 02-03, then 03-04 with
                        // data.
                        int hour = rs.getInt("item");
                        while (hour > currentHour) {
                            itemValue = JadeStringUtil.rightJustifyInteger("" + currentHour, 2) + "-"
                                    + JadeStringUtil.rightJustifyInteger("" + (currentHour + 1), 2);
                            keyValue = JadeStringUtil.rightJustifyInteger("" + currentHour, 2);
                            list.add(new JadeJobMonitorVOData(itemValue, keyValue, 0, 0, 0, 0, 0));
                            currentHour++;
                        }
                        itemValue = JadeStringUtil.rightJustifyInteger("" + hour, 2) + "-"
                                + JadeStringUtil.rightJustifyInteger("" + (hour + 1), 2);
                        keyValue = JadeStringUtil.rightJustifyInteger("" + hour, 2);
                    } else if (itemType == ITEM_TYPE_WEEKDAY) {
                        // The same gap filling applies to weekdays. Rows for days 2 and 5 first
                        // add a zero Sunday, then Monday with data, then zero rows for Tuesday and
                        // Wednesday before Thursday.
                        int day = rs.getInt("item");
                        while (day > currentDay) {
                            itemValue = DAYS_OF_WEEK[currentDay];
                            keyValue = "" + currentDay;
                            list.add(new JadeJobMonitorVOData(itemValue, keyValue, 0, 0, 0, 0, 0));
                            currentDay++;
                        }
                        itemValue = DAYS_OF_WEEK[day];
                        keyValue = "" + day;
                    }
                    // A date row is kept only when compare(date, lastDate) yields 2. Rows of other
                    // item types have no date and are always kept.
                    if (date == null || lastDate == null || CALENDAR.compare(date, lastDate) == 2) {
                        list.add(new JadeJobMonitorVOData(itemValue, keyValue, rs.getLong("total_count"), rs
                                .getLong("average_duration"), rs.getLong("min_duration"), rs.getLong("max_duration"), rs
                                .getLong("total_duration")));
                        // The row just added used up the currentDate slot, so currentDate steps
                        // back once more. Hour and weekday lists advance their counters past the
                        // slot they just filled.
                        if (currentDate != null) {
                            if (calendarFunction == CALENDAR_ADDMONTH) {
                                currentDate = CALENDAR.addMonths(currentDate, -1);
                            } else if (calendarFunction == CALENDAR_ADDDAYS) {
                                currentDate = CALENDAR.addDays(currentDate, -1);
                            }
                        }
                        if (itemType == ITEM_TYPE_HOUR) {
                            currentHour++;
                        }
                        if (itemType == ITEM_TYPE_WEEKDAY) {
                            currentDay++;
                        }
                    }
                }
                // After the rows run out, zero rows are added for every remaining slot until
                // compare(currentDate, lastDate) no longer yields 2. So the date list covers the
                // whole span even with few rows.
                if (lastDate != null && currentDate != null) {
                    while (CALENDAR.compare(currentDate, lastDate) == 2) {
                        String itemValue = JACalendar.format(currentDate, itemDateFormat);
                        String keyValue = JACalendar.format(currentDate, keyDateFormat);
                        list.add(new JadeJobMonitorVOData(itemValue, keyValue, 0, 0, 0, 0, 0));
                        if (calendarFunction == CALENDAR_ADDMONTH) {
                            currentDate = CALENDAR.addMonths(currentDate, -1);
                        } else if (calendarFunction == CALENDAR_ADDDAYS) {
                            currentDate = CALENDAR.addDays(currentDate, -1);
                        }
                    }
                }
                // Trailing hours up to 23 get zero rows, so with hours in the 0 to 23 range the
                // list ends with 24 entries.
                if (itemType == ITEM_TYPE_HOUR) {
                    while (currentHour < lastHour) {
                        String itemValue = JadeStringUtil.rightJustifyInteger("" + currentHour, 2) + "-"
                                + JadeStringUtil.rightJustifyInteger("" + (currentHour + 1), 2);
                        String keyValue = JadeStringUtil.rightJustifyInteger("" + currentHour, 2);
                        list.add(new JadeJobMonitorVOData(itemValue, keyValue, 0, 0, 0, 0, 0));
                        currentHour++;
                    }
                }
                // Trailing weekdays up to Saturday get zero rows, so with dow values from 1 to 7
                // the list ends with seven entries.
                if (itemType == ITEM_TYPE_WEEKDAY) {
                    while (currentDay < lastDay) {
                        String itemValue = DAYS_OF_WEEK[currentDay];
                        String keyValue = "" + currentDay;
                        list.add(new JadeJobMonitorVOData(itemValue, keyValue, 0, 0, 0, 0, 0));
                        currentDay++;
                    }
                }
                // Commit changes
                connection.commit();
            } catch (Exception e) {
                // On any failure the warning includes the SQL text built so far, and the
                // transaction is rolled back. Entries already appended to the list stay there.
                JadeLogger.warn(JadeJobMonitorServletUtil.class, e.toString() + ": " + builder.toString());
                if (connection != null) {
                    try {
                        connection.rollback();
                    } catch (Exception e2) {
                        JadeCodingUtil.catchException(JadeJobMonitorServletUtil.class, methodName, e2);
                    }
                }
            } finally {
                // Each resource is closed in its own try block, so a failure closing the result
                // set still lets the statement and connection close.
                if (rs != null) {
                    try {
                        rs.close();
                    } catch (Exception e2) {
                        JadeCodingUtil.catchException(JadeJobMonitorServletUtil.class, methodName, e2);
                    }
                }
                if (stmt != null) {
                    try {
                        stmt.close();
                    } catch (Exception e2) {
                        JadeCodingUtil.catchException(JadeJobMonitorServletUtil.class, methodName, e2);
                    }
                }
                if (connection != null) {
                    try {
                        connection.close();
                    } catch (Exception e2) {
                        JadeCodingUtil.catchException(JadeJobMonitorServletUtil.class, methodName, e2);
                    }
                }
            }
        }
    }

    /**
     * Groups by hour in ascending order, which the hour gap filling relies on.
     */
    protected static void loadHours(JadeJobMonitorVOSummary vo) {
        loadData(vo, vo.getHours(), "FLOOR(tt/10000)", "FLOOR(tt/10000)", 0, ITEM_TYPE_HOUR, 0, 0, null, null, 0);
    }

    /**
     * Covers today back to 30 days earlier, stepping one day at a time. Rows are read newest
     * first, with at most DEFAULT_LIMIT of them.
     */
    protected static void loadLastDays(JadeJobMonitorVOSummary vo) {
        JADate currentDate = JACalendar.today();
        JADate lastDate = CALENDAR.addDays(currentDate, -30);
        loadData(vo, vo.getLastDays(), "dd", "dd DESC", DEFAULT_LIMIT, ITEM_TYPE_DATE, 0, 10, currentDate, lastDate,
                CALENDAR_ADDDAYS);
    }

    /**
     * Covers the current month back to 12 months earlier, stepping one month at a time. The month
     * expression FLOOR(dd/100) is read newest first, with at most 12 rows.
     */
    protected static void loadLastMonths(JadeJobMonitorVOSummary vo) {
        JADate currentDate = JACalendar.today();
        JADate lastDate = CALENDAR.addMonths(currentDate, -12);
        // Both dates get day 0 before they are formatted and compared, so only month steps count
        // from here on.
        currentDate.setDay(0);
        lastDate.setDay(0);
        loadData(vo, vo.getLastMonths(), "FLOOR(dd/100)", "FLOOR(dd/100) DESC", 12, ITEM_TYPE_DATE, 1, 11, currentDate,
                lastDate, CALENDAR_ADDMONTH);
    }

    /**
     * Owners are ranked by hit count, then by average duration, then by name, which makes the
     * order fixed for ties.
     */
    protected static void loadOwners(JadeJobMonitorVOSummary vo) {
        loadData(vo, vo.getOwners(), "owner", "total_count DESC, average_duration DESC, owner", DEFAULT_LIMIT, ITEM_TYPE_STRING, 0, 0,
                null, null, 0);
    }

    protected static void loadOwnerTimes(JadeJobMonitorVOSummary vo) {
        loadData(vo, vo.getOwnerTimes(), "owner", "average_duration DESC, total_count DESC, owner", DEFAULT_LIMIT, ITEM_TYPE_STRING,
                0, 0, null, null, 0);
    }

    protected static void loadOwnerTotal(JadeJobMonitorVOSummary vo) {
        loadData(vo, vo.getOwnerTotal(), "owner", "total_duration DESC, total_count DESC, owner", DEFAULT_LIMIT, ITEM_TYPE_STRING, 0,
                0, null, null, 0);
    }

    protected static void loadQueues(JadeJobMonitorVOSummary vo) {
        loadData(vo, vo.getQueues(), "queue", "total_count DESC, average_duration DESC, queue", DEFAULT_LIMIT, ITEM_TYPE_STRING, 0,
                0, null, null, 0);
    }

    protected static void loadQueueTimes(JadeJobMonitorVOSummary vo) {
        loadData(vo, vo.getQueueTimes(), "queue", "average_duration DESC, total_count DESC, queue", DEFAULT_LIMIT, ITEM_TYPE_STRING,
                0, 0, null, null, 0);
    }

    protected static void loadQueueTotal(JadeJobMonitorVOSummary vo) {
        loadData(vo, vo.getQueueTotal(), "queue", "total_duration DESC, total_count DESC, queue", DEFAULT_LIMIT, ITEM_TYPE_STRING, 0,
                0, null, null, 0);
    }

    /**
     * Load the summary data and all the lists
     * 
     * @param vo
     */
    public static void loadSummary(JadeJobMonitorVOSummary vo) {
        // A null summary is ignored rather than causing an error.
        if (vo == null) {
            return;
        }
        // The overall totals are loaded first, then each list. Each of the 15 calls opens and
        // closes its own connection, and each applies the same filters from vo.
        loadSummaryData(vo);
        loadYears(vo);
        loadLastMonths(vo);
        loadLastDays(vo);
        loadHours(vo);
        loadWeekDays(vo);
        loadClasses(vo);
        loadClassTimes(vo);
        loadClassTotal(vo);
        loadOwners(vo);
        loadOwnerTimes(vo);
        loadOwnerTotal(vo);
        loadQueues(vo);
        loadQueueTimes(vo);
        loadQueueTotal(vo);
    }

    /**
     * @param vo
     */
    protected static void loadSummaryData(JadeJobMonitorVOSummary vo) {
        // Runs a single ungrouped aggregate over the filtered table. The summary data is set only
        // if a row comes back.
        if (!JadeStringUtil.isBlank(Jade.getInstance().getDefaultJdbcUrl())) {
            Connection connection = null;
            Statement stmt = null;
            StringBuilder builder = new StringBuilder();
            ResultSet rs = null;
            String methodName = "loadSummaryData()";
            try {
                connection = JadeJdbcDriverManager.getInstance().getConnection(Jade.getInstance().getDefaultJdbcUrl());
                stmt = connection.createStatement();
                builder
                        .append("SELECT COUNT(*) as total_count, AVG(millis) as average_duration, MIN(millis) as min_duration, MAX(millis) as max_duration, SUM(millis) as total_duration FROM ");
                if (!JadeStringUtil.isBlank(Jade.getInstance().getDefaultJdbcSchema())) {
                    builder.append(Jade.getInstance().getDefaultJdbcSchema()).append('.');
                }
                builder.append(TABLE);
                // Add general filters
                addFilters(builder, vo);
                // Execute select
                rs = stmt.executeQuery(builder.toString());
                // Aggregates without GROUP BY return one row. Its AVG, MIN, MAX and SUM values are
                // read with getLong.
                if (rs.next()) {
                    vo.setSummaryData(new JadeJobMonitorVOData("Summary", "Summary", rs.getLong("total_count"), rs
                            .getLong("average_duration"), rs.getLong("min_duration"), rs.getLong("max_duration"), rs
                            .getLong("total_duration")));
                }
                // Commit changes
                connection.commit();
            } catch (Exception e) {
                // Failures are logged with the SQL text and rolled back. The summary data then
                // keeps whatever value it had before.
                JadeLogger.warn(JadeJobMonitorServletUtil.class, e.toString() + ": " + builder.toString());
                if (connection != null) {
                    try {
                        connection.rollback();
                    } catch (Exception e2) {
                        JadeCodingUtil.catchException(JadeJobMonitorServletUtil.class, methodName, e2);
                    }
                }
            } finally {
                if (rs != null) {
                    try {
                        rs.close();
                    } catch (Exception e2) {
                        JadeCodingUtil.catchException(JadeJobMonitorServletUtil.class, methodName, e2);
                    }
                }
                if (stmt != null) {
                    try {
                        stmt.close();
                    } catch (Exception e2) {
                        JadeCodingUtil.catchException(JadeJobMonitorServletUtil.class, methodName, e2);
                    }
                }
                if (connection != null) {
                    try {
                        connection.close();
                    } catch (Exception e2) {
                        JadeCodingUtil.catchException(JadeJobMonitorServletUtil.class, methodName, e2);
                    }
                }
            }
        }
    }

    /**
     * Groups by dow in ascending order, which the weekday gap filling relies on.
     */
    protected static void loadWeekDays(JadeJobMonitorVOSummary vo) {
        loadData(vo, vo.getWeekDays(), "dow", "dow", 0, ITEM_TYPE_WEEKDAY, 0, 0, null, null, 0);
    }

    /**
     * Years are read as plain text from FLOOR(dd/10000), newest first, with no cap and no gap
     * filling.
     */
    protected static void loadYears(JadeJobMonitorVOSummary vo) {
        loadData(vo, vo.getYears(), "FLOOR(dd/10000)", "FLOOR(dd/10000) DESC", 0, ITEM_TYPE_STRING, 0, 0, null, null,
                0);
    }

    /**
     * Purge the jdbc table keeping only a given number of months
     * 
     * @param keepMonths
     */
    public static void purgeJdbc(int keepMonths) {
        // A keepMonths of zero or less, or a missing JDBC URL, makes this a no-op.
        if (keepMonths > 0 && !JadeStringUtil.isBlank(Jade.getInstance().getDefaultJdbcUrl())) {
            Connection connection = null;
            Statement stmt = null;
            StringBuilder builder = new StringBuilder();
            String methodName = "purgeJdbc()";
            try {
                connection = JadeJdbcDriverManager.getInstance().getConnection(Jade.getInstance().getDefaultJdbcUrl());
                stmt = connection.createStatement();
                JADate currentDate = JACalendar.today();
                // The cutoff is today moved back by keepMonths. For example, keepMonths 6 removes
                // rows dated on or before the day six months ago, in the form given by format code
                // 10.
                JADate firstDate = CALENDAR.addMonths(currentDate, -keepMonths);
                String selectLimit = JACalendar.format(firstDate, 10);
                builder.append("DELETE FROM ");
                if (!JadeStringUtil.isBlank(Jade.getInstance().getDefaultJdbcSchema())) {
                    builder.append(Jade.getInstance().getDefaultJdbcSchema()).append('.');
                }
                builder.append(TABLE);
                // The comparison is inclusive, so rows exactly at the cutoff are deleted too.
                builder.append(" WHERE dd<=").append(selectLimit);
                // Execute delete
                stmt.execute(builder.toString());
                // Commit changes
                if (!connection.getAutoCommit()) {
                    // Commit is called only when auto-commit is off. With auto-commit on, the
                    // DELETE already took effect when it ran.
                    connection.commit();
                }
            } catch (Exception e) {
                // A failed delete is logged with its SQL text and rolled back. No exception
                // reaches the caller.
                JadeLogger.warn(JadeJobMonitorServletUtil.class, e.toString() + ": " + builder.toString());
                if (connection != null) {
                    try {
                        connection.rollback();
                    } catch (Exception e2) {
                        JadeCodingUtil.catchException(JadeHttpMonitorServlet.class, methodName, e2);
                    }
                }
            } finally {
                if (stmt != null) {
                    try {
                        stmt.close();
                    } catch (Exception e2) {
                        JadeCodingUtil.catchException(JadeHttpMonitorServlet.class, methodName, e2);
                    }
                }
                if (connection != null) {
                    try {
                        connection.close();
                    } catch (Exception e2) {
                        JadeCodingUtil.catchException(JadeHttpMonitorServlet.class, methodName, e2);
                    }
                }
            }
        }
    }

    /**
     * The private constructor stops instances from being created, since every member is static.
     */
    private JadeJobMonitorServletUtil() {
        // Nothing here
    }
}
