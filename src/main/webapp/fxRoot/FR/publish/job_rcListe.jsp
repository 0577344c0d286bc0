<%@ page pageEncoding="UTF-8" import="brisaren.fx.publish.client.bean.FXPublishJobListViewBean,brisaren.fx.publish.client.bean.FXPublishJobViewBean" %><%@ include file="/fxRoot/FR/fxHeader.jspf" %><%
    FXPublishJobListViewBean vb = (FXPublishJobListViewBean) bean;
    String q = "&queueName=" + u(request.getParameter("queueName"));
%>
<h1>Publications</h1>
<table id="list">
<tr><th>Id</th><th>Queue</th><th>Etat</th><th>Priorité</th><th>Document</th><th>Actions</th></tr>
<% for (int i = 0; i < vb.size(); i++) { FXPublishJobViewBean job = vb.get(i); String id = "&selectedId=" + u(job.getId()) + q; %><tr><td><a href="<%= fx %>fx.publish.job.afficher<%= id %>"><%= h(job.getId()) %></a></td><td><%= h(job.getQueueName()) %></td><td><%= h(job.getState()) %></td><td><%= h(job.getPriority()) %></td><td><%= h(job.getDocumentType()) %> <%= h(job.getDocumentTitle()) %> <%= h(job.getDefDescription()) %></td>
<td><a href="<%= fx %>fx.publish.job.hold<%= id %>">Bloquer</a> <a href="<%= fx %>fx.publish.job.release<%= id %>">Libérer</a> <a href="<%= fx %>fx.publish.job.abort<%= id %>">Interrompre</a> <a href="<%= fx %>fx.publish.job.remove<%= id %>">Supprimer</a> <a href="<%= fx %>fx.publish.job.restart<%= id %>">Relancer</a></td></tr>
<% } %></table>
</body>
</html>
