<%@ page pageEncoding="UTF-8" import="brisaren.fx.publish.client.bean.FXPublishJobViewBean" %><%@ include file="/fxRoot/FR/fxHeader.jspf" %><%
    FXPublishJobViewBean vb = (FXPublishJobViewBean) bean;
    String id = "&selectedId=" + u(vb.getId());
%>
<h1>Travail <%= h(vb.getId()) %></h1>
<p>Queue: <%= h(vb.getQueueName()) %> - Etat: <span id="state"><%= h(vb.getState()) %></span> - Progression: <%= h(vb.getProgress()) %> <%= h(vb.getProgressDescription()) %></p>
<p>Description: <%= h(vb.getDefDescription()) %> - Classe: <%= h(vb.getDefRunnableClassName()) %> - Propriétaire: <%= h(vb.getDefOwnerId()) %></p>
<p>Document: <%= h(vb.getDocumentType()) %> - Titre: <%= h(vb.getDocumentTitle()) %> - Fichier: <%= h(vb.getOriginalFileName()) %> - Pages: <%= vb.getNumberOfPages() %> - Destinataire: <%= h(vb.getOwnerId()) %> <%= h(vb.getOwnerEmail()) %></p>
<p>Créé: <%= h(vb.getCreationTime()) %> - Début: <%= h(vb.getStartTime()) %> - Fin: <%= h(vb.getEndTime()) %></p>
<p><%= h(vb.getFatalErrorMessage()) %></p>
<form method="post" action="<%= request.getContextPath() %>/fx" name="detail">
<input type="hidden" name="userAction" value="fx.publish.job.modifier"/>
<input type="hidden" name="selectedId" value="<%= h(vb.getId()) %>"/>
<input type="hidden" name="oldPriority" value="<%= h(vb.getPriority()) %>"/>
<p><label for="priority">Priorité</label> <input type="text" id="priority" name="priority" value="<%= h(vb.getPriority()) %>"/></p>
<p><input type="submit" id="save" value="Valider"/></p>
</form>
<p><a href="<%= fx %>fx.publish.job.hold<%= id %>">Bloquer</a> <a href="<%= fx %>fx.publish.job.release<%= id %>">Libérer</a> <a href="<%= fx %>fx.publish.job.abort<%= id %>">Interrompre</a> <a href="<%= fx %>fx.publish.job.remove<%= id %>">Supprimer</a> <a href="<%= fx %>fx.publish.job.restart<%= id %>&queueName=">Relancer</a></p>
</body>
</html>
