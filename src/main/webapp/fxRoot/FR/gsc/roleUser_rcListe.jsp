<%@ page pageEncoding="UTF-8" import="brisaren.fx.gsc.client.bean.FXRoleUserListViewBean" %><%@ include file="/fxRoot/FR/fxHeader.jspf" %><%
    FXRoleUserListViewBean vb = (FXRoleUserListViewBean) bean;
    String[] idRoles = vb.getIdRoles();
    String[] idUsers = vb.getIdUsers();
    String[] visas = vb.getUserVisas();
    String[] dateStarts = vb.getDateStarts();
    String[] dateEnds = vb.getDateEnds();
%>
<h1>Rôles des utilisateurs</h1>
<table id="list">
<tr><th>Rôle</th><th>Visa</th><th>Début</th><th>Fin</th></tr>
<% for (int i = 0; i < vb.getSize(); i++) { %><tr><td><a href="<%= fx %>fx.gsc.roleUser.afficher&idRole=<%= u(idRoles[i]) %>&idUser=<%= u(idUsers[i]) %>&dateStart=<%= u(dateStarts[i]) %>"><%= h(idRoles[i]) %></a></td><td><%= h(visas[i]) %></td><td><%= h(dateStarts[i]) %></td><td><%= h(dateEnds[i]) %></td></tr>
<% } %></table>
</body>
</html>
