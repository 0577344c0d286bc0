<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="java.util.List,brisaren.jade.servlet.http.util.JadeJobMonitorServletUtil,brisaren.jade.servlet.http.util.JadeJobMonitorVOData,brisaren.jade.servlet.http.util.JadeJobMonitorVOSummary" %><%
    // Summary of the job monitoring rows (JADEMONJ) of JadeJobMonitorServlet; the filters are the parameters named
    // after the statistics (Year, Month, Date, Hour, Weekday, Class, Owner, Queue).
    JadeJobMonitorVOSummary vo = new JadeJobMonitorVOSummary();
    vo.setFilterYear(request.getParameter(JadeJobMonitorServletUtil.YEAR));
    vo.setFilterMonth(request.getParameter(JadeJobMonitorServletUtil.MONTH));
    vo.setFilterDate(request.getParameter(JadeJobMonitorServletUtil.DATE));
    vo.setFilterHour(request.getParameter(JadeJobMonitorServletUtil.HOUR));
    vo.setFilterWeekday(request.getParameter(JadeJobMonitorServletUtil.WEEKDAY));
    vo.setFilterClass(request.getParameter(JadeJobMonitorServletUtil.CLASS));
    vo.setFilterOwner(request.getParameter(JadeJobMonitorServletUtil.OWNER));
    vo.setFilterQueue(request.getParameter(JadeJobMonitorServletUtil.QUEUE));
    JadeJobMonitorServletUtil.loadSummary(vo);
    JadeJobMonitorVOData total = vo.getSummaryData() != null ? vo.getSummaryData() : new JadeJobMonitorVOData();
    Object[][] tables = {
        { JadeJobMonitorServletUtil.YEAR, vo.getYears(), 1 }, { JadeJobMonitorServletUtil.MONTH, vo.getLastMonths(), 1 },
        { JadeJobMonitorServletUtil.DATE, vo.getLastDays(), 1 }, { JadeJobMonitorServletUtil.HOUR, vo.getHours(), 1 },
        { JadeJobMonitorServletUtil.WEEKDAY, vo.getWeekDays(), 1 },
        { JadeJobMonitorServletUtil.CLASS, vo.getClasses(), 1 }, { JadeJobMonitorServletUtil.CLASSTIMES, vo.getClassTimes(), 2 },
        { JadeJobMonitorServletUtil.CLASSTOTAL, vo.getClassTotal(), 3 },
        { JadeJobMonitorServletUtil.OWNER, vo.getOwners(), 1 }, { JadeJobMonitorServletUtil.OWNERTIMES, vo.getOwnerTimes(), 2 },
        { JadeJobMonitorServletUtil.OWNERTOTAL, vo.getOwnerTotal(), 3 },
        { JadeJobMonitorServletUtil.QUEUE, vo.getQueues(), 1 }, { JadeJobMonitorServletUtil.QUEUETIMES, vo.getQueueTimes(), 2 },
        { JadeJobMonitorServletUtil.QUEUETOTAL, vo.getQueueTotal(), 3 } };
%><!DOCTYPE html>
<html>
<head><title>Job monitor</title>
<style>td, th { padding: 1px 6px; } .right { text-align: right; } .bold { font-weight: bold; }</style>
</head>
<body>
<a name="top"></a>
<table id="summary">
<%= JadeJobMonitorServletUtil.getSummaryTable(vo) %>
</table>
<p id="total">Hits: <%= total.getCount() %>, total time: <%= total.getTotalDuration() %> ms</p>
<table id="statistics">
<%
    for (int i = 0; i < tables.length; i++) {
        String key = (String) tables[i][0];
        List<JadeJobMonitorVOData> items = (List<JadeJobMonitorVOData>) tables[i][1];
        int option = ((Integer) tables[i][2]).intValue();
        if (option == 1) {
            out.print(JadeJobMonitorServletUtil.getHitsTable(vo, key, items, total.getCount()));
        } else if (option == 2) {
            long sum = 0;
            for (JadeJobMonitorVOData item : items) {
                sum += item.getAverageDuration();
            }
            out.print(JadeJobMonitorServletUtil.getAverageTable(vo, key, items, sum));
        } else {
            out.print(JadeJobMonitorServletUtil.getTotalTable(vo, key, items, total.getTotalDuration()));
        }
        out.print(JadeJobMonitorServletUtil.getBlankLine());
    }
%>
</table>
</body>
</html>
