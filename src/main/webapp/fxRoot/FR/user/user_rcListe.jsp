<%@ page pageEncoding="UTF-8" import="brisaren.fx.user.client.bean.FXUserListViewBean" %><%@ include file="/fxRoot/FR/fxHeader.jspf" %><%
    FXUserListViewBean vb = (FXUserListViewBean) bean;
    String[] ids = vb.getIds();
    String[] visas = vb.getVisas();
    String[] lastNames = vb.getLastNames();
    String[] firstNames = vb.getFirstNames();
    String[] emails = vb.getEmails();
%>
<h1>Utilisateurs</h1>
<table id="list">
<tr><th>Visa</th><th>Nom</th><th>Prénom</th><th>E-mail</th></tr>
<% for (int i = 0; i < vb.getSize(); i++) { %><tr><td><a href="<%= fx %>fx.user.user.afficher&selectedId=<%= u(ids[i]) %>"><%= h(visas[i]) %></a></td><td><%= h(lastNames[i]) %></td><td><%= h(firstNames[i]) %></td><td><%= h(emails[i]) %></td></tr>
<% } %></table>
</body>
</html>
