<%@ page pageEncoding="UTF-8" import="brisaren.fx.gsc.client.bean.FXRoleGroupListViewBean" %><%@ include file="/fxRoot/FR/fxHeader.jspf" %><%
    FXRoleGroupListViewBean vb = (FXRoleGroupListViewBean) bean;
    String[] idRoles = vb.getIdRoles();
    String[] idGroups = vb.getIdGroups();
    String[] dateStarts = vb.getDateStarts();
    String[] dateEnds = vb.getDateEnds();
%>
<h1>Rôles des groupes</h1>
<table id="list">
<tr><th>Rôle</th><th>Groupe</th><th>Début</th><th>Fin</th></tr>
<% for (int i = 0; i < vb.getSize(); i++) { %><tr><td><a href="<%= fx %>fx.gsc.roleGroup.afficher&idRole=<%= u(idRoles[i]) %>&idGroup=<%= u(idGroups[i]) %>&dateStart=<%= u(dateStarts[i]) %>"><%= h(idRoles[i]) %></a></td><td><%= h(idGroups[i]) %></td><td><%= h(dateStarts[i]) %></td><td><%= h(dateEnds[i]) %></td></tr>
<% } %></table>
</body>
</html>
