<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="java.util.List,brisaren.jade.servlet.http.util.JadeHttpMonitorServletUtil,brisaren.jade.servlet.http.util.JadeHttpMonitorVOData,brisaren.jade.servlet.http.util.JadeHttpMonitorVOSummary" %><%
    // Summary of the HTTP monitoring rows (JADEMONW) of JadeHttpMonitorServlet; the filters are the parameters named
    // after the statistics (Year, Month, Date, Hour, Weekday, Servlet, Action, Visitor).
    JadeHttpMonitorVOSummary vo = new JadeHttpMonitorVOSummary();
    vo.setFilterYear(request.getParameter(JadeHttpMonitorServletUtil.YEAR));
    vo.setFilterMonth(request.getParameter(JadeHttpMonitorServletUtil.MONTH));
    vo.setFilterDate(request.getParameter(JadeHttpMonitorServletUtil.DATE));
    vo.setFilterHour(request.getParameter(JadeHttpMonitorServletUtil.HOUR));
    vo.setFilterWeekday(request.getParameter(JadeHttpMonitorServletUtil.WEEKDAY));
    vo.setFilterServlet(request.getParameter(JadeHttpMonitorServletUtil.SERVLET));
    vo.setFilterAction(request.getParameter(JadeHttpMonitorServletUtil.ACTION));
    vo.setFilterVisitor(request.getParameter(JadeHttpMonitorServletUtil.VISITOR));
    JadeHttpMonitorServletUtil.loadSummary(vo);
    JadeHttpMonitorVOData total = vo.getSummaryData() != null ? vo.getSummaryData() : new JadeHttpMonitorVOData();
    Object[][] tables = {
        { JadeHttpMonitorServletUtil.YEAR, vo.getYears(), 1 }, { JadeHttpMonitorServletUtil.MONTH, vo.getLastMonths(), 1 },
        { JadeHttpMonitorServletUtil.DATE, vo.getLastDays(), 1 }, { JadeHttpMonitorServletUtil.HOUR, vo.getHours(), 1 },
        { JadeHttpMonitorServletUtil.WEEKDAY, vo.getWeekDays(), 1 },
        { JadeHttpMonitorServletUtil.SERVLET, vo.getServlets(), 1 }, { JadeHttpMonitorServletUtil.SERVLETTIMES, vo.getServletTimes(), 2 },
        { JadeHttpMonitorServletUtil.SERVLETTOTAL, vo.getServletTotal(), 3 },
        { JadeHttpMonitorServletUtil.ACTION, vo.getActions(), 1 }, { JadeHttpMonitorServletUtil.ACTIONTIMES, vo.getActionTimes(), 2 },
        { JadeHttpMonitorServletUtil.ACTIONTOTAL, vo.getActionTotal(), 3 },
        { JadeHttpMonitorServletUtil.VISITOR, vo.getVisitors(), 1 }, { JadeHttpMonitorServletUtil.VISITORTIMES, vo.getVisitorTimes(), 2 },
        { JadeHttpMonitorServletUtil.VISITORTOTAL, vo.getVisitorTotal(), 3 } };
%><!DOCTYPE html>
<html>
<head><title>HTTP monitor</title>
<style>td, th { padding: 1px 6px; } .right { text-align: right; } .bold { font-weight: bold; }</style>
</head>
<body>
<a name="top"></a>
<table id="summary">
<%= JadeHttpMonitorServletUtil.getSummaryTable(vo) %>
</table>
<p id="total">Hits: <%= total.getCount() %>, total time: <%= total.getTotalDuration() %> ms</p>
<table id="statistics">
<%
    for (int i = 0; i < tables.length; i++) {
        String key = (String) tables[i][0];
        List<JadeHttpMonitorVOData> items = (List<JadeHttpMonitorVOData>) tables[i][1];
        int option = ((Integer) tables[i][2]).intValue();
        if (option == 1) {
            out.print(JadeHttpMonitorServletUtil.getHitsTable(vo, key, items, total.getCount()));
        } else if (option == 2) {
            long sum = 0;
            for (JadeHttpMonitorVOData item : items) {
                sum += item.getAverageDuration();
            }
            out.print(JadeHttpMonitorServletUtil.getAverageTable(vo, key, items, sum));
        } else {
            out.print(JadeHttpMonitorServletUtil.getTotalTable(vo, key, items, total.getTotalDuration()));
        }
        out.print(JadeHttpMonitorServletUtil.getBlankLine());
    }
%>
</table>
</body>
</html>
