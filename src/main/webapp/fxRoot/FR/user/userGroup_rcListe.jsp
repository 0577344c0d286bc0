<%@ page pageEncoding="UTF-8" import="brisaren.fx.user.client.bean.FXUserGroupListViewBean" %><%@ include file="/fxRoot/FR/fxHeader.jspf" %><%
    FXUserGroupListViewBean vb = (FXUserGroupListViewBean) bean;
    String[] userIds = vb.getUserIds();
    String[] visas = vb.getUserVisas();
    String[] groupIds = vb.getGroupIds();
    String[] descriptions = vb.getDescriptions();
    String[] dateStarts = vb.getDateStarts();
    String[] dateEnds = vb.getDateEnds();
%>
<h1>Groupes des utilisateurs</h1>
<table id="list">
<tr><th>Visa</th><th>Groupe</th><th>Description</th><th>Début</th><th>Fin</th></tr>
<% for (int i = 0; i < vb.getSize(); i++) { %><tr><td><a href="<%= fx %>fx.user.userGroup.afficher&selectedId=<%= u(groupIds[i]) %>&idUser=<%= u(userIds[i]) %>&dateStart=<%= u(dateStarts[i]) %>&dateEnd=<%= u(dateEnds[i]) %>"><%= h(visas[i]) %></a></td><td><%= h(groupIds[i]) %></td><td><%= h(descriptions[i]) %></td><td><%= h(dateStarts[i]) %></td><td><%= h(dateEnds[i]) %></td></tr>
<% } %></table>
</body>
</html>
