<%@ page pageEncoding="UTF-8" import="brisaren.fx.user.client.bean.FXGroupViewBean" %><%@ include file="/fxRoot/FR/fxHeader.jspf" %><%
    FXGroupViewBean vb = (FXGroupViewBean) bean;
%>
<h1>Groupe</h1>
<form method="post" action="<%= request.getContextPath() %>/fx" name="detail">
<input type="hidden" name="userAction" value="fx.user.group.<%= isAdd ? "ajouter" : "modifier" %>"/>
<input type="hidden" name="_method" value="<%= isAdd ? "add" : "upd" %>"/>
<input type="hidden" name="selectedId" value="<%= h(vb.getIdGroup()) %>"/>
<p><label for="idGroup">Groupe</label> <input type="text" id="idGroup" name="idGroup" value="<%= h(vb.getIdGroup()) %>"<%= isAdd ? "" : " readonly" %>/></p>
<p><label for="description">Description</label> <input type="text" id="description" name="description" value="<%= h(vb.getDescription()) %>"/></p>
<% if (isAdd) { %><p><label for="memeDroitsQueGroupe">Mêmes droits que le groupe</label> <input type="text" id="memeDroitsQueGroupe" name="memeDroitsQueGroupe" value="<%= h(vb.getMemeDroitsQueGroupe()) %>"/></p>
<% } %>
<p><input type="submit" id="save" value="Valider"/></p>
</form>
<% if (!isAdd) { %><p><a id="delete" href="<%= fx %>fx.user.group.supprimer&selectedId=<%= u(vb.getIdGroup()) %>">Supprimer</a></p><% } %>
<% if (!isAdd) { %><p><a id="users" href="<%= fx %>fx.user.userGroup.chercher&forIdGroup=<%= u(vb.getIdGroup()) %>">Utilisateurs</a></p>
<ul id="members"><% String[] users = vb.getIdUsers(); for (int i = 0; (users != null) && (i < users.length); i++) { %><li><%= h(users[i]) %></li><% } %></ul><% } %>
</body>
</html>
