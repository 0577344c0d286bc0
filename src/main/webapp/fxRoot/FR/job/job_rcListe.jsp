<%@ page pageEncoding="UTF-8" import="brisaren.fx.job.client.bean.FXJobListViewBean,brisaren.fx.job.client.bean.FXJobViewBean" %><%@ include file="/fxRoot/FR/fxHeader.jspf" %><%
    FXJobListViewBean vb = (FXJobListViewBean) bean;
    String q = "&queueName=" + u(request.getParameter("queueName"));
%>
<h1>Travaux</h1>
<table id="list">
<tr><th>Id</th><th>Queue</th><th>Etat</th><th>Priorité</th><th>Description</th><th>Actions</th></tr>
<% for (int i = 0; i < vb.size(); i++) { FXJobViewBean job = vb.get(i); String id = "&selectedId=" + u(job.getId()) + q; %><tr><td><a href="<%= fx %>fx.job.job.afficher<%= id %>"><%= h(job.getId()) %></a></td><td><%= h(job.getQueueName()) %></td><td><%= h(job.getState()) %></td><td><%= h(job.getPriority()) %></td><td><%= h(job.getDefDescription()) %></td>
<td><a href="<%= fx %>fx.job.job.hold<%= id %>">Bloquer</a> <a href="<%= fx %>fx.job.job.release<%= id %>">Libérer</a> <a href="<%= fx %>fx.job.job.abort<%= id %>">Interrompre</a> <a href="<%= fx %>fx.job.job.remove<%= id %>">Supprimer</a></td></tr>
<% } %></table>
</body>
</html>
