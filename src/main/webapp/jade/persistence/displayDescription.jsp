<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="java.util.Iterator,brisaren.jade.persistence.mapping.JadeModelMappingProvider,brisaren.jade.persistence.sql.JadeAbstractSqlModelDefinition,brisaren.jade.persistence.sql.JadeSqlFieldDefinition" %><%
    // Table and fields of the model named by the parameter "model" (jaction=jade.persistence.display.description).
    String model = request.getParameter("model");
    JadeAbstractSqlModelDefinition definition = model == null ? null
            : JadeModelMappingProvider.getInstance().getSqlModelDefinition(model);
%><!DOCTYPE html>
<html>
<head><title>Model</title></head>
<body>
<h1><%= model == null ? "" : model.replace("<", "&lt;") %></h1>
<% if (definition == null) { %><p id="message">Unknown model</p><% } else { %>
<p id="table"><%= definition.getTableDefinition() == null ? "" : definition.getTableDefinition().getTableName() %></p>
<table id="fields">
<% for (Iterator it = definition.getFieldsDefinition().getFieldDefinitions(); it.hasNext();) {
       Object field = it.next();
       if (field instanceof JadeSqlFieldDefinition) { JadeSqlFieldDefinition f = (JadeSqlFieldDefinition) field; %>
<tr><td><%= f.getSqlFieldName() %></td><td><%= f.getSqlColumnName() %></td><td><%= f.getDataType() %></td></tr>
<% } } %>
</table>
<% } %>
</body>
</html>
