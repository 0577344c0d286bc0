<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="brisaren.jade.servlet.http.JadeHttpUtil" %><%
    // Page shown after an upload of JadeHttpUploadServlet (jaction=jade.upload.done), with the upload errors if any.
    String uri = request.getParameter("juri");
    String[] errors = JadeHttpUtil.getErrorsFromAttributes(request);
    JadeHttpUtil.removeErrorsFromAttributes(request);
%><%!
    private static String html(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
%><!DOCTYPE html>
<html>
<head><title>Upload done</title></head>
<body>
<h1>Upload done</h1>
<p id="uri"><%= html(uri) %></p>
<% for (int i = 0; (errors != null) && (i < errors.length); i++) { %><p class="error"><%= html(errors[i]) %></p><% } %>
<p><a href="<%= request.getContextPath() %>/jadeUpload?jaction=jade.upload.list&amp;juri=<%= html(java.net.URLEncoder.encode(uri == null ? "" : uri, "UTF-8")) %>">List</a></p>
</body>
</html>
