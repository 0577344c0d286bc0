<%@ page pageEncoding="UTF-8" import="brisaren.fx.gsc.client.bean.FXAttributionListViewBean,brisaren.fx.gsc.client.bean.FXAttributionViewBean" %><%@ include file="/fxRoot/FR/fxHeader.jspf" %><%
    FXAttributionViewBean[] attributions = ((FXAttributionListViewBean) bean).getAttributions();
%>
<h1>Attributions</h1>
<table id="list">
<tr><th>Elément</th><th>Rôle</th><th>Droits</th></tr>
<% for (int i = 0; (attributions != null) && (i < attributions.length); i++) { FXAttributionViewBean a = attributions[i]; %><tr><td><a href="<%= fx %>fx.gsc.attribution.afficher&idRole=<%= u(a.getIdRole()) %>&idElement=<%= u(a.getIdElement()) %>"><%= h(a.getIdElement()) %></a></td><td><%= h(a.getIdRole()) %></td><td><%= h(a.getRightNames() == null ? "" : String.join(", ", a.getRightNames())) %></td></tr>
<% } %></table>
</body>
</html>
