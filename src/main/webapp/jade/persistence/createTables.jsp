<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="java.util.Iterator,brisaren.jade.persistence.mapping.JadeModelMappingProvider,brisaren.jade.persistence.sql.JadeAbstractSqlModelDefinition,brisaren.jade.persistence.sql.JadeSqlFieldDefinition" %><%
    // CREATE TABLE statement of the model named by the parameter "model" (jade.persistence.display.createTables):
    // its columns with the data types of the mapping.
    String model = request.getParameter("model");
    JadeAbstractSqlModelDefinition definition = model == null ? null
            : JadeModelMappingProvider.getInstance().getSqlModelDefinition(model);
    StringBuilder sql = new StringBuilder();
    if ((definition != null) && (definition.getTableDefinition() != null)) {
        sql.append("CREATE TABLE ").append(definition.getTableDefinition().getTableName()).append(" (");
        String separator = "";
        for (Iterator it = definition.getFieldsDefinition().getFieldDefinitions(); it.hasNext();) {
            Object field = it.next();
            if (field instanceof JadeSqlFieldDefinition) {
                JadeSqlFieldDefinition f = (JadeSqlFieldDefinition) field;
                sql.append(separator).append(f.getSqlColumnName()).append(' ').append(f.getDataType());
                separator = ", ";
            }
        }
        sql.append(");");
    }
%><!DOCTYPE html>
<html>
<head><title>Create tables</title></head>
<body>
<pre id="sql"><%= sql.toString().replace("<", "&lt;") %></pre>
</body>
</html>
