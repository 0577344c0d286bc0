<%@ page pageEncoding="UTF-8" import="brisaren.fx.job.client.bean.FXJobQueueViewBean" %><%@ include file="/fxRoot/FR/fxHeader.jspf" %><%
    FXJobQueueViewBean vb = (FXJobQueueViewBean) bean;
    String n = "&queueName=" + u(vb.getQueueName());
%>
<h1>Queue <%= h(vb.getQueueName()) %></h1>
<p>Bloquée: <span id="hold"><%= vb.isHold() %></span> - En attente: <%= h(vb.getNumberOfWaitingJobs()) %> - En cours: <%= h(vb.getNumberOfRunningJobs()) %> - Terminés: <%= h(vb.getNumberOfFinishedJobs()) %> - Maximum: <%= h(vb.getMaxConcurrentJobs()) %></p>
<p><a href="<%= fx %>fx.job.queue.hold<%= n %>">Bloquer</a> <a href="<%= fx %>fx.job.queue.release<%= n %>">Libérer</a> <a href="<%= fx %>fx.job.queue.restart<%= n %>">Redémarrer</a> <a href="<%= fx %>fx.job.job.chercher<%= n %>">Travaux</a></p>
</body>
</html>
