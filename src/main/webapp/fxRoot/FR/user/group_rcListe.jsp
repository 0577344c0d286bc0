<%@ page pageEncoding="UTF-8" import="brisaren.fx.user.client.bean.FXGroupListViewBean" %><%@ include file="/fxRoot/FR/fxHeader.jspf" %><%
    FXGroupListViewBean vb = (FXGroupListViewBean) bean;
    String[] ids = vb.getIds();
    String[] descriptions = vb.getDescriptions();
%>
<h1>Groupes</h1>
<table id="list">
<tr><th>Groupe</th><th>Description</th></tr>
<% for (int i = 0; i < vb.getSize(); i++) { %><tr><td><a href="<%= fx %>fx.user.group.afficher&selectedId=<%= u(ids[i]) %>"><%= h(ids[i]) %></a></td><td><%= h(descriptions[i]) %></td></tr>
<% } %></table>
</body>
</html>
