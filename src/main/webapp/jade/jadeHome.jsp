<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="brisaren.jade.context.JadeContext,brisaren.jade.servlet.http.JadeHttpUtil" %><%
    // Home page of JadeContextFilter (init parameter home.page): the connected user.
    Object context = JadeHttpUtil.getContextFromAttributes(request);
    String user = context instanceof JadeContext ? ((JadeContext) context).getUserId() : "";
%><!DOCTYPE html>
<html>
<head><title>Home</title></head>
<body>
<h1>Home</h1>
<p id="user"><%= user == null ? "" : user.replace("<", "&lt;") %></p>
<p><a href="<%= request.getContextPath() %>/jadeUpload?jaction=jade.upload.select">Upload</a>
<a href="<%= request.getContextPath() %>/jadeUpload?jaction=jade.disconnect">Disconnect</a></p>
</body>
</html>
