<%@ page pageEncoding="UTF-8" import="brisaren.fx.publish.client.bean.FXPublishQueueViewBean" %><%@ include file="/fxRoot/FR/fxHeader.jspf" %><%
    FXPublishQueueViewBean vb = (FXPublishQueueViewBean) bean;
    String n = "&queueName=" + u(vb.getQueueName());
%>
<h1>Queue <%= h(vb.getQueueName()) %></h1>
<p>Bloquée: <span id="hold"><%= vb.isHold() %></span> - En attente: <%= h(vb.getNumberOfWaitingJobs()) %> - En cours: <%= h(vb.getNumberOfRunningJobs()) %> - Terminés: <%= h(vb.getNumberOfFinishedJobs()) %> - Maximum: <%= h(vb.getMaxConcurrentJobs()) %></p>
<p><a href="<%= fx %>fx.publish.queue.hold<%= n %>">Bloquer</a> <a href="<%= fx %>fx.publish.queue.release<%= n %>">Libérer</a> <a href="<%= fx %>fx.publish.queue.restart<%= n %>">Redémarrer</a> <a href="<%= fx %>fx.publish.job.chercher<%= n %>">Travaux</a></p>
</body>
</html>
