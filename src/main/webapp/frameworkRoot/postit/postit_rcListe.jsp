<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="brisaren.framework.db.postit.FWNoteP,brisaren.framework.db.postit.FWNotePManager" %><%
    FWNotePManager manager = (FWNotePManager) session.getAttribute("viewBean");
    String tableSource = request.getParameter("forTableSource");
    String sourceId = request.getParameter("forSourceId");
    String action = request.getContextPath() + request.getAttribute("javax.servlet.forward.servlet_path");
%><!DOCTYPE html>
<html>
<head><title>Post-it</title></head>
<body>
<h1>Post-it</h1>
<table id="notes" border="1">
<tr><th>Date</th><th>Utilisateur</th><th>Description</th><th>Texte</th><th></th></tr>
<% for (int i = 0; i < manager.size(); i++) {
       FWNoteP note = (FWNoteP) manager.get(i); %>
<tr><td><%= note.getDateCreation() %></td><td><%= note.getUser() %></td><td><%= note.getDescription().replace("<", "&lt;") %></td><td><%= note.getMemo().replace("<", "&lt;") %></td>
<td><form method="post" action="<%= action %>"><input type="hidden" name="userAction" value="framework.postit.supprimer"/>
<input type="hidden" name="noteid" value="<%= note.getNoteid() %>"/><input type="hidden" name="forTableSource" value="<%= tableSource %>"/>
<input type="hidden" name="forSourceId" value="<%= sourceId %>"/><input type="submit" value="Supprimer"/></form></td></tr>
<% } %>
</table>
<form method="post" action="<%= action %>">
    <input type="hidden" name="userAction" value="framework.postit.ajouter"/>
    <input type="hidden" name="forTableSource" value="<%= tableSource %>"/>
    <input type="hidden" name="forSourceId" value="<%= sourceId %>"/>
    <p><label for="description">Description</label> <input type="text" id="description" name="description"/></p>
    <p><label for="memo">Texte</label> <textarea id="memo" name="memo"></textarea></p>
    <p><input type="submit" value="Ajouter"/></p>
</form>
</body>
</html>
