<%@ page pageEncoding="UTF-8" import="brisaren.fx.vb.print.FXTemplatesViewBean" %><%@ include file="/fxRoot/FR/fxHeader.jspf" %><%
    FXTemplatesViewBean vb = (FXTemplatesViewBean) bean;
%>
<h1>Modèle</h1>
<form method="post" action="<%= request.getContextPath() %>/fx" name="detail">
<input type="hidden" name="userAction" value="fx.print.templates.<%= isAdd ? "ajouter" : "modifier" %>"/>
<input type="hidden" name="_method" value="<%= isAdd ? "add" : "upd" %>"/>
<p><label for="template.templateSimple.name">Nom</label> <input type="text" id="template.templateSimple.name" name="template.templateSimple.name" value="<%= h(vb.getTemplate().getTemplateSimple().getName()) %>"/></p>
<p><label for="template.templateSimple.description">Description</label> <input type="text" id="template.templateSimple.description" name="template.templateSimple.description" value="<%= h(vb.getTemplate().getTemplateSimple().getDescription()) %>"/></p>
<p><input type="submit" id="save" value="Valider"/></p>
</form>
<% if (!isAdd) { %><p><a id="delete" href="<%= fx %>fx.print.templates.supprimer&selectedId=<%= u(vb.getId()) %>">Supprimer</a></p><% } %>
</body>
</html>
