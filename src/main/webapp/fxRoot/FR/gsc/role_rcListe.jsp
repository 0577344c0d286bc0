<%@ page pageEncoding="UTF-8" import="brisaren.fx.gsc.client.bean.FXRoleListViewBean" %><%@ include file="/fxRoot/FR/fxHeader.jspf" %><%
    FXRoleListViewBean vb = (FXRoleListViewBean) bean;
    String[] ids = vb.getIds();
    String[] descriptions = vb.getDescriptions();
%>
<h1>Rôles</h1>
<table id="list">
<tr><th>Rôle</th><th>Description</th></tr>
<% for (int i = 0; i < vb.getSize(); i++) { %><tr><td><a href="<%= fx %>fx.gsc.role.afficher&selectedId=<%= u(ids[i]) %>"><%= h(ids[i]) %></a></td><td><%= h(descriptions[i]) %></td></tr>
<% } %></table>
</body>
</html>
