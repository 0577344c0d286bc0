<%@ page pageEncoding="UTF-8" import="brisaren.fx.job.client.bean.FXJobQueueListViewBean,brisaren.fx.job.client.bean.FXJobQueueViewBean" %><%@ include file="/fxRoot/FR/fxHeader.jspf" %><%
    FXJobQueueListViewBean vb = (FXJobQueueListViewBean) bean;
%>
<h1>Queues</h1>
<table id="list">
<tr><th>Queue</th><th>Bloquée</th><th>En attente</th><th>En cours</th><th>Terminés</th><th>Maximum</th><th>Actions</th></tr>
<% for (int i = 0; i < vb.size(); i++) { FXJobQueueViewBean queue = vb.get(i); String n = "&queueName=" + u(queue.getQueueName()); %><tr><td><a href="<%= fx %>fx.job.queue.afficher<%= n %>"><%= h(queue.getQueueName()) %></a></td><td><%= queue.isHold() %></td><td><%= h(queue.getNumberOfWaitingJobs()) %></td><td><%= h(queue.getNumberOfRunningJobs()) %></td><td><%= h(queue.getNumberOfFinishedJobs()) %></td><td><%= h(queue.getMaxConcurrentJobs()) %></td>
<td><a href="<%= fx %>fx.job.queue.hold<%= n %>">Bloquer</a> <a href="<%= fx %>fx.job.queue.release<%= n %>">Libérer</a> <a href="<%= fx %>fx.job.queue.restart<%= n %>">Redémarrer</a> <a href="<%= fx %>fx.job.job.chercher<%= n %>">Travaux</a></td></tr>
<% } %></table>
</body>
</html>
