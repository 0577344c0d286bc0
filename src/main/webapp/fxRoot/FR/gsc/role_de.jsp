<%@ page pageEncoding="UTF-8" import="brisaren.fx.gsc.client.bean.FXRoleViewBean" %><%@ include file="/fxRoot/FR/fxHeader.jspf" %><%
    FXRoleViewBean vb = (FXRoleViewBean) bean;
%>
<h1>Rôle</h1>
<form method="post" action="<%= request.getContextPath() %>/fx" name="detail">
<input type="hidden" name="userAction" value="fx.gsc.role.<%= isAdd ? "ajouter" : "modifier" %>"/>
<input type="hidden" name="_method" value="<%= isAdd ? "add" : "upd" %>"/>
<input type="hidden" name="selectedId" value="<%= h(vb.getIdRole()) %>"/>
<p><label for="idRole">Rôle</label> <input type="text" id="idRole" name="idRole" value="<%= h(vb.getIdRole()) %>"<%= isAdd ? "" : " readonly" %>/></p>
<p><label for="description">Description</label> <input type="text" id="description" name="description" value="<%= h(vb.getDescription()) %>"/></p>
<p><input type="submit" id="save" value="Valider"/></p>
</form>
<% if (!isAdd) { %><p><a id="delete" href="<%= fx %>fx.gsc.role.supprimer&selectedId=<%= u(vb.getIdRole()) %>">Supprimer</a></p><% } %>
<% if (!isAdd) { %><p><a id="attributions" href="<%= fx %>fx.gsc.attribution.lister&forRole=<%= u(vb.getIdRole()) %>">Attributions</a></p><% } %>
</body>
</html>
