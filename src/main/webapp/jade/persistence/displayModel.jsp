<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="java.util.Iterator,brisaren.jade.persistence.mapping.JadeModelMappingProvider" %><%
    // Models mapped by JadeModelMappingProvider (JadeHttpPersitenceServlet, jaction=jade.persistence.display.models).
%><!DOCTYPE html>
<html>
<head><title>Models</title></head>
<body>
<h1>Models</h1>
<p><a href="?jaction=jade.persistence.display.checktables">Check tables</a></p>
<ul id="models">
<% for (Iterator it = JadeModelMappingProvider.getInstance().getMappedModelsClassNames().iterator(); it.hasNext();) {
       String name = String.valueOf(it.next()); %>
<li><a href="?jaction=jade.persistence.display.description&amp;model=<%= java.net.URLEncoder.encode(name, "UTF-8") %>"><%= name.replace("<", "&lt;") %></a>
<a href="?jaction=jade.persistence.display.createTables&amp;model=<%= java.net.URLEncoder.encode(name, "UTF-8") %>">CREATE</a>
<a href="?jaction=jade.persistence.display.generate&amp;model=<%= java.net.URLEncoder.encode(name, "UTF-8") %>">SELECT</a></li>
<% } %>
</ul>
</body>
</html>
