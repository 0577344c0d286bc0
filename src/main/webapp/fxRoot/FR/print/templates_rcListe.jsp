<%@ page pageEncoding="UTF-8" import="brisaren.fx.vb.print.FXTemplatesListViewBean,ch.brisaren.fx.business.service.templates.FXTemplate" %><%@ include file="/fxRoot/FR/fxHeader.jspf" %><%
    FXTemplate[] templates = ((FXTemplatesListViewBean) bean).getTemplates();
%>
<h1>Modèles</h1>
<table id="list">
<tr><th>Nom</th><th>Description</th></tr>
<% for (int i = 0; (templates != null) && (i < templates.length); i++) { %><tr><td><a href="<%= fx %>fx.print.templates.afficher&selectedId=<%= u(templates[i].getId()) %>"><%= h(templates[i].getTemplateSimple().getName()) %></a></td><td><%= h(templates[i].getTemplateSimple().getDescription()) %></td></tr>
<% } %></table>
</body>
</html>
