<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="java.util.List,brisaren.jade.fs.message.JadeFsFileInfo,brisaren.jade.web.JadeWebUtil" %><%
    // List page of JadeHttpUploadServlet (jaction=jade.upload.list): the files of juri, each with its download link.
    List files = (List) JadeWebUtil.getViewBean(request);
%><%!
    private static String html(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
%><!DOCTYPE html>
<html>
<head><title>Files</title></head>
<body>
<h1>Files</h1>
<table id="files">
<% for (int i = 0; (files != null) && (i < files.size()); i++) { JadeFsFileInfo file = (JadeFsFileInfo) files.get(i); %>
<tr><td><a href="<%= request.getContextPath() %>/jadeUpload?jaction=jade.download&amp;juri=<%= html(java.net.URLEncoder.encode(file.getUri(), "UTF-8")) %>"><%= html(file.getUri()) %></a></td>
<td><%= file.getIsFolder() ? "" : String.valueOf(file.getSize()) %></td></tr>
<% } %>
</table>
</body>
</html>
