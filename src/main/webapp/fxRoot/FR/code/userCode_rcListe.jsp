<%@ page pageEncoding="UTF-8" import="brisaren.fx.code.client.bean.FXUserCodeListViewBean" %><%@ include file="/fxRoot/FR/fxHeader.jspf" %><%
    FXUserCodeListViewBean vb = (FXUserCodeListViewBean) bean;
    String[] ids = vb.getIdCodeSystems();
    String[] langues = vb.getLangues();
    String[] codes = vb.getUserCodes();
    String[] libelles = vb.getLibelles();
%>
<h1>Codes utilisateur</h1>
<table id="list">
<tr><th>Code système</th><th>Langue</th><th>Code</th><th>Libellé</th></tr>
<% for (int i = 0; i < vb.getSize(); i++) { %><tr><td><a href="<%= fx %>fx.code.userCode.afficher&selectedId=<%= u(ids[i]) %>&idLangue=<%= u(langues[i]) %>"><%= h(ids[i]) %></a></td><td><%= h(langues[i]) %></td><td><%= h(codes[i]) %></td><td><%= h(libelles[i]) %></td></tr>
<% } %></table>
</body>
</html>
