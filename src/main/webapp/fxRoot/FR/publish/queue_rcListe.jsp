<%@ page pageEncoding="UTF-8" import="brisaren.fx.publish.client.bean.FXPublishQueueListViewBean,brisaren.fx.publish.client.bean.FXPublishQueueViewBean" %><%@ include file="/fxRoot/FR/fxHeader.jspf" %><%
    FXPublishQueueListViewBean vb = (FXPublishQueueListViewBean) bean;
%>
<h1>Queues</h1>
<table id="list">
<tr><th>Queue</th><th>Bloquée</th><th>En attente</th><th>En cours</th><th>Terminés</th><th>Maximum</th><th>Actions</th></tr>
<% for (int i = 0; i < vb.size(); i++) { FXPublishQueueViewBean queue = vb.get(i); String n = "&queueName=" + u(queue.getQueueName()); %><tr><td><a href="<%= fx %>fx.publish.queue.afficher<%= n %>"><%= h(queue.getQueueName()) %></a></td><td><%= queue.isHold() %></td><td><%= h(queue.getNumberOfWaitingJobs()) %></td><td><%= h(queue.getNumberOfRunningJobs()) %></td><td><%= h(queue.getNumberOfFinishedJobs()) %></td><td><%= h(queue.getMaxConcurrentJobs()) %></td>
<td><a href="<%= fx %>fx.publish.queue.hold<%= n %>">Bloquer</a> <a href="<%= fx %>fx.publish.queue.release<%= n %>">Libérer</a> <a href="<%= fx %>fx.publish.queue.restart<%= n %>">Redémarrer</a> <a href="<%= fx %>fx.publish.job.chercher<%= n %>">Travaux</a></td></tr>
<% } %></table>
</body>
</html>
