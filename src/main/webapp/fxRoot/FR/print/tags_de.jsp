<%@ page pageEncoding="UTF-8" import="brisaren.fx.vb.print.FXTagsViewBean" %><%@ include file="/fxRoot/FR/fxHeader.jspf" %><%
    FXTagsViewBean vb = (FXTagsViewBean) bean;
%>
<h1>Tag</h1>
<form method="post" action="<%= request.getContextPath() %>/fx" name="detail">
<input type="hidden" name="userAction" value="fx.print.tags.<%= isAdd ? "ajouter" : "modifier" %>"/>
<input type="hidden" name="_method" value="<%= isAdd ? "add" : "upd" %>"/>
<p><label for="label">Tag</label> <input type="text" id="label" name="label" value="<%= h(vb.getLabel()) %>"/></p>
<p><input type="submit" id="save" value="Valider"/></p>
</form>
<% if (!isAdd) { %><p><a id="delete" href="<%= fx %>fx.print.tags.supprimer&selectedId=<%= u(vb.getId()) %>">Supprimer</a></p><% } %>
</body>
</html>
