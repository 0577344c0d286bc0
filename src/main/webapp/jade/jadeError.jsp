<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="brisaren.jade.servlet.http.JadeHttpErrorViewBean,brisaren.jade.web.JadeWebUtil" %><%
    // Error of a request handled by JadeHttpUtil.processError (view bean set by JadeContextFilter from the session).
    Object bean = JadeWebUtil.getViewBean(request);
    JadeHttpErrorViewBean error = bean instanceof JadeHttpErrorViewBean ? (JadeHttpErrorViewBean) bean : null;
%><%!
    private static String html(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
%><!DOCTYPE html>
<html>
<head><title>Error</title></head>
<body>
<h1>Error</h1>
<% if (error != null) { %>
<p id="url"><%= html(error.getUrl()) %></p>
<p id="message"><%= html(error.getMessage()) %></p>
<pre id="trace"><%= html(error.getStackTrace()) %></pre>
<% } else { %>
<p id="message">No error to show.</p>
<% } %>
</body>
</html>
