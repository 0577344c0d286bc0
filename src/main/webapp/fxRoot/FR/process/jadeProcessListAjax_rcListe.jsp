<%@ page pageEncoding="UTF-8" import="brisaren.fx.vb.process.FXJadeProcessListAjaxListViewBean,ch.brisaren.jade.process.business.models.process.SimpleExecutionProcess" %><%@ include file="/fxRoot/FR/fxHeader.jspf" %><%
    Object[] processes = ((FXJadeProcessListAjaxListViewBean) bean).getSimpleExecutionProcessSearch().getSearchResults();
%>
<h1>Processus</h1>
<table id="list">
<tr><th>Id</th><th>Nom</th><th>Description</th><th>Etat</th><th>Date</th></tr>
<% for (int i = 0; (processes != null) && (i < processes.length); i++) { SimpleExecutionProcess p = (SimpleExecutionProcess) processes[i]; %><tr><td><a href="<%= fx %>fx.process.jadeStep.afficher&selectedId=<%= u(p.getIdCurrentStep()) %>"><%= h(p.getId()) %></a></td><td><%= h(p.getName()) %></td><td><%= h(p.getDescription()) %></td><td><%= h(p.getCsEtat()) %></td><td><%= h(p.getDate()) %></td></tr>
<% } %></table>
</body>
</html>
