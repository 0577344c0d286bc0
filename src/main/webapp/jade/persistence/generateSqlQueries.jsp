<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="java.util.Iterator,brisaren.jade.persistence.mapping.JadeModelMappingProvider,brisaren.jade.persistence.sql.JadeAbstractSqlModelDefinition,brisaren.jade.persistence.sql.JadeSqlFieldDefinition" %><%
    // SELECT of the model named by the parameter "model" (jade.persistence.display.generate): its mapped columns.
    String model = request.getParameter("model");
    JadeAbstractSqlModelDefinition definition = model == null ? null
            : JadeModelMappingProvider.getInstance().getSqlModelDefinition(model);
    StringBuilder sql = new StringBuilder();
    if ((definition != null) && (definition.getTableDefinition() != null)) {
        String separator = "SELECT ";
        for (Iterator it = definition.getFieldsDefinition().getFieldDefinitions(); it.hasNext();) {
            Object field = it.next();
            if (field instanceof JadeSqlFieldDefinition) {
                sql.append(separator).append(((JadeSqlFieldDefinition) field).getSqlColumnName());
                separator = ", ";
            }
        }
        sql.append(" FROM ").append(definition.getTableDefinition().getTableName());
    }
%><!DOCTYPE html>
<html>
<head><title>SQL queries</title></head>
<body>
<pre id="sql"><%= sql.toString().replace("<", "&lt;") %></pre>
</body>
</html>
