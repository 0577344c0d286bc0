<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="java.util.List,brisaren.jade.fs.message.JadeFsFileInfo,brisaren.jade.web.JadeWebUtil" %><%
    // Select page of JadeHttpUploadServlet (jaction=jade.upload.select): the files of juri and the upload form.
    List files = (List) JadeWebUtil.getViewBean(request);
    String uri = request.getParameter("juri");
%><%!
    private static String html(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
%><!DOCTYPE html>
<html>
<head><title>Upload</title></head>
<body>
<h1>Upload</h1>
<ul id="files">
<% for (int i = 0; (files != null) && (i < files.size()); i++) { JadeFsFileInfo file = (JadeFsFileInfo) files.get(i); %>
<li><%= html(file.getUri()) %></li>
<% } %>
</ul>
<form method="post" enctype="multipart/form-data" action="<%= request.getContextPath() %>/jadeUpload?juri=<%= html(java.net.URLEncoder.encode(uri == null ? "" : uri, "UTF-8")) %>">
<input type="file" name="file"> <input type="submit" value="Upload">
</form>
</body>
</html>
