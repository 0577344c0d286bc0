<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="brisaren.jade.servlet.http.JadeHttpUtil" %><%
    // Login page of JadeContextFilter (init parameter login.page): jaction=jade.login with juser, jpassword and jdest,
    // sent to a path of the filter at the root of the application (its pages are named relative to the root).
    String dest = request.getParameter("jdest");
    String[] infos = JadeHttpUtil.getInfosFromAttributes(request);
    String[] errors = JadeHttpUtil.getErrorsFromAttributes(request);
    JadeHttpUtil.removeErrorsFromAttributes(request);
%><%!
    private static String html(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
%><!DOCTYPE html>
<html>
<head><title>Login</title></head>
<body>
<h1>Login</h1>
<% for (int i = 0; (infos != null) && (i < infos.length); i++) { %><p class="info"><%= html(infos[i]) %></p><% } %>
<% for (int i = 0; (errors != null) && (i < errors.length); i++) { %><p class="error"><%= html(errors[i]) %></p><% } %>
<form method="post" action="<%= request.getContextPath() %>/jadeUpload">
<input type="hidden" name="jaction" value="jade.login">
<input type="hidden" name="jdest" value="<%= html(dest) %>">
<input name="juser"> <input type="password" name="jpassword"> <input type="submit" value="Login">
</form>
</body>
</html>
