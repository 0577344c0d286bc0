<%@ page pageEncoding="UTF-8" import="brisaren.fx.user.client.bean.FXUserDetailViewBean" %><%@ include file="/fxRoot/FR/fxHeader.jspf" %><%
    FXUserDetailViewBean vb = (FXUserDetailViewBean) bean;
%>
<h1>Détail de l'utilisateur</h1>
<form method="post" action="<%= request.getContextPath() %>/fx" name="detail">
<input type="hidden" name="userAction" value="fx.user.userDetail.<%= isAdd ? "ajouter" : "modifier" %>"/>
<input type="hidden" name="_method" value="<%= isAdd ? "add" : "upd" %>"/>
<input type="hidden" name="idUser" value="<%= h(isAdd && (vb.getIdUser() == null || vb.getIdUser().length() == 0) ? request.getParameter("idUser") : vb.getIdUser()) %>"/>
<p><label for="key">Clé</label> <input type="text" id="key" name="key" value="<%= h(vb.getKey()) %>"<%= isAdd ? "" : " readonly" %>/></p>
<p><label for="value">Valeur</label> <input type="text" id="value" name="value" value="<%= h(vb.getValue()) %>"/></p>
<p><input type="submit" id="save" value="Valider"/></p>
</form>
<% if (!isAdd) { %><p><a id="delete" href="<%= fx %>fx.user.userDetail.supprimer&idUser=<%= u(vb.getIdUser()) %>&key=<%= u(vb.getKey()) %>">Supprimer</a></p><% } %>
</body>
</html>
