<%@ page pageEncoding="UTF-8" import="brisaren.fx.user.client.bean.FXUserGroupViewBean,brisaren.fx.user.client.bean.FXGroupViewBean" %><%@ include file="/fxRoot/FR/fxHeader.jspf" %><%
    FXUserGroupViewBean vb = (FXUserGroupViewBean) bean;
%>
<h1>Groupe d'un utilisateur</h1>
<form method="post" action="<%= request.getContextPath() %>/fx" name="detail">
<input type="hidden" name="userAction" value="fx.user.userGroup.<%= isAdd ? "ajouter" : "modifier" %>"/>
<input type="hidden" name="_method" value="<%= isAdd ? "add" : "upd" %>"/>
<p><label for="visa">Visa</label> <input type="text" id="visa" name="visa" value="<%= h(vb.getVisa()) %>"<%= isAdd ? "" : " readonly" %>/></p>
<% if (isAdd) { %><p><label for="idGroup">Groupe</label> <select id="idGroup" name="idGroup"><% FXGroupViewBean[] groups = vb.getGroups(); for (int i = 0; (groups != null) && (i < groups.length); i++) { %><option value="<%= h(groups[i].getIdGroup()) %>"><%= h(groups[i].getIdGroup()) %> - <%= h(groups[i].getDescription()) %></option><% } %></select></p>
<% } else { %><input type="hidden" name="idGroup" value="<%= h(vb.getGroup().getIdGroup()) %>"/>
<input type="hidden" name="groupDescription" value="<%= h(vb.getGroup().getDescription()) %>"/>
<p>Groupe: <%= h(vb.getGroup().getIdGroup()) %> - <%= h(vb.getGroup().getDescription()) %></p><% } %>
<p><label for="dateStart">Début</label> <input type="text" id="dateStart" name="dateStart" value="<%= h(vb.getDateStart()) %>"<%= isAdd ? "" : " readonly" %>/></p>
<p><label for="dateEnd">Fin</label> <input type="text" id="dateEnd" name="dateEnd" value="<%= h(vb.getDateEnd()) %>"/></p>
<p><input type="submit" id="save" value="Valider"/></p>
</form>
<% if (!isAdd) { %><p><a id="delete" href="<%= fx %>fx.user.userGroup.supprimer&visa=<%= u(vb.getVisa()) %>&idGroup=<%= u(vb.getGroup().getIdGroup()) %>&dateStart=<%= u(vb.getDateStart()) %>">Supprimer</a></p><% } %>
</body>
</html>
