<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="java.util.Enumeration,java.util.Iterator,java.util.Properties,java.net.URLEncoder,brisaren.jade.ged.client.JadeGedFacade,brisaren.jade.ged.message.JadeGedCallDefinition,brisaren.jade.ged.message.JadeGedCallType,brisaren.jade.ged.message.JadeGedService" %><%
    // Service selection of JadeGedAdapterTarget.externalCall (select.service.jsp): a GED call that named no service,
    // the adapter having several, comes here with the whole request as parameters. Without "service" the services
    // are listed; with it the same request is sent again and the page goes to the URL the call returns.
    request.setCharacterEncoding("UTF-8");
    Properties call = new Properties();
    StringBuffer query = new StringBuffer();
    for (Enumeration names = request.getParameterNames(); names.hasMoreElements();) {
        String name = (String) names.nextElement();
        call.setProperty(name, request.getParameter(name));
        if (!"service".equals(name)) {
            query.append(URLEncoder.encode(name, "UTF-8")).append('=')
                    .append(URLEncoder.encode(request.getParameter(name), "UTF-8")).append('&');
        }
    }
    JadeGedCallDefinition result = null;
    if ((request.getParameter("service") != null) && (request.getParameter("service").trim().length() > 0)) {
        result = JadeGedFacade.call(call);
        if ((result != null) && JadeGedCallType.URL.toString().equals(String.valueOf(result.getType()))) {
            response.sendRedirect(result.getCommand());
            return;
        }
    }
%><%!
    private static String html(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
%><!DOCTYPE html>
<html>
<head><title>Service</title></head>
<body>
<h1>Service</h1>
<% if (result != null) { %>
<p id="command"><%= html(result.getCommand()) %></p>
<% } else { %>
<ul id="services">
<% for (Iterator iter = JadeGedFacade.getServicesList().iterator(); iter.hasNext();) { JadeGedService service = (JadeGedService) iter.next(); %>
<li><a href="<%= request.getContextPath() %>/common/ged/selectService.jsp?<%= html(query.toString()) %>service=<%= html(URLEncoder.encode(service.getName(), "UTF-8")) %>"><%= html(service.getText() == null || service.getText().length() == 0 ? service.getName() : service.getText()) %></a></li>
<% } %>
</ul>
<% } %>
</body>
</html>
