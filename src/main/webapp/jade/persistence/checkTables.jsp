<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="java.sql.Connection,java.sql.ResultSet,java.util.Iterator,brisaren.jade.common.Jade,brisaren.jade.jdbc.JadeJdbcDriverManager,brisaren.jade.persistence.mapping.JadeModelMappingProvider,brisaren.jade.persistence.sql.JadeAbstractSqlModelDefinition,brisaren.jade.persistence.sql.JadeSqlFieldDefinition" %><%
    // Checks that the columns of each mapped model exist, each in its table, in the database of the default JDBC URL
    // (jade.persistence.display.checktables).
    StringBuilder rows = new StringBuilder();
    Connection connection = JadeJdbcDriverManager.getInstance().getConnection(Jade.getInstance().getDefaultJdbcUrl());
    try {
        for (Iterator it = JadeModelMappingProvider.getInstance().getMappedModelsClassNames().iterator(); it.hasNext();) {
            String model = String.valueOf(it.next());
            JadeAbstractSqlModelDefinition definition = JadeModelMappingProvider.getInstance().getSqlModelDefinition(model);
            if ((definition == null) || (definition.getTableDefinition() == null)) {
                continue;
            }
            for (Iterator fields = definition.getFieldsDefinition().getFieldDefinitions(); fields.hasNext();) {
                Object field = fields.next();
                if (field instanceof JadeSqlFieldDefinition) {
                    JadeSqlFieldDefinition f = (JadeSqlFieldDefinition) field;
                    String table = (f.getTableDefinition() != null ? f.getTableDefinition()
                            : definition.getTableDefinition()).getTableName();
                    String column = f.getSqlColumnName();
                    ResultSet rs = connection.getMetaData().getColumns(null, null, table, column);
                    boolean found = rs.next();
                    rs.close();
                    rows.append("<tr><td>").append(table).append("</td><td>").append(column).append("</td><td class=\"")
                            .append(found ? "ok\">OK" : "missing\">MISSING").append("</td></tr>");
                }
            }
        }
    } finally {
        connection.close();
    }
%><!DOCTYPE html>
<html>
<head><title>Check tables</title></head>
<body>
<table id="columns"><%= rows %></table>
</body>
</html>
