<%@ page pageEncoding="UTF-8" import="brisaren.fx.user.client.bean.FXUserDetailListViewBean" %><%@ include file="/fxRoot/FR/fxHeader.jspf" %><%
    FXUserDetailListViewBean vb = (FXUserDetailListViewBean) bean;
    String[] keys = vb.getKeys();
    String[] values = vb.getValues();
%>
<h1>Détails de l'utilisateur</h1>
<table id="list">
<tr><th>Clé</th><th>Valeur</th></tr>
<% for (int i = 0; i < vb.getSize(); i++) { %><tr><td><a href="<%= fx %>fx.user.userDetail.afficher&idUser=<%= u(vb.getIdUser()) %>&key=<%= u(keys[i]) %>"><%= h(keys[i]) %></a></td><td><%= h(values[i]) %></td></tr>
<% } %></table>
</body>
</html>
