<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="java.util.List,brisaren.framework.dbversion.DBVersion" %><%
    List versions = (List) request.getAttribute("dbVersions");
%><!DOCTYPE html>
<html>
<head><title>Versions de la base de données</title></head>
<body>
<h1>Versions de la base de données</h1>
<table id="dbVersions" border="1">
<tr><th>Application</th><th>Version</th><th>Exécutée le</th><th>Publiée le</th></tr>
<% for (int i = 0; (versions != null) && (i < versions.size()); i++) {
       DBVersion version = (DBVersion) versions.get(i); %>
<tr><td><%= version.getApplicationLabel() %></td><td><%= version.getVersionLabel() %></td><td><%= version.getTimeStamp() %></td><td><%= version.getReleaseDate() %></td></tr>
<% } %>
</table>
</body>
</html>
