<%@ page pageEncoding="UTF-8" import="brisaren.fx.code.client.bean.FXTypeCodeListViewBean" %><%@ include file="/fxRoot/FR/fxHeader.jspf" %><%
    FXTypeCodeListViewBean vb = (FXTypeCodeListViewBean) bean;
    String[] idCodes = vb.getIdCodes();
    String[] libelles = vb.getLibelles();
    String[] groups = vb.getGroups();
%>
<h1>Types de codes</h1>
<table id="list">
<tr><th>Code</th><th>Libellé</th><th>Groupe</th></tr>
<% for (int i = 0; i < vb.getSize(); i++) { %><tr><td><a href="<%= fx %>fx.code.typeCode.afficher&selectedId=<%= u(idCodes[i]) %>"><%= h(idCodes[i]) %></a></td><td><%= h(libelles[i]) %></td><td><%= h(groups[i]) %></td><td><a href="<%= fx %>fx.code.systemCode.chercher&selectedId=<%= u(idCodes[i]) %>">Codes</a></td></tr>
<% } %></table>
</body>
</html>
