<%@ page pageEncoding="UTF-8" import="brisaren.fx.user.client.bean.FXUserViewBean" %><%@ include file="/fxRoot/FR/fxHeader.jspf" %><%
    FXUserViewBean vb = (FXUserViewBean) bean;
%>
<h1>Utilisateur</h1>
<form method="post" action="<%= request.getContextPath() %>/fx" name="detail">
<input type="hidden" name="userAction" value="fx.user.user.<%= isAdd ? "ajouter" : "modifier" %>"/>
<input type="hidden" name="_method" value="<%= isAdd ? "add" : "upd" %>"/>
<input type="hidden" name="idUser" value="<%= h(vb.getIdUser()) %>"/>
<input type="hidden" name="oldVisa" value="<%= h(vb.getOldVisa()) %>"/>
<p><label for="visa">Visa</label> <input type="text" id="visa" name="visa" value="<%= h(vb.getVisa()) %>"<%= isAdd || vb.isVisaUpdateAllowed() ? "" : " readonly" %>/></p>
<p><label for="lastname">Nom</label> <input type="text" id="lastname" name="lastname" value="<%= h(vb.getLastname()) %>"/></p>
<p><label for="firstname">Prénom</label> <input type="text" id="firstname" name="firstname" value="<%= h(vb.getFirstname()) %>"/></p>
<p><label for="email">E-mail</label> <input type="text" id="email" name="email" value="<%= h(vb.getEmail()) %>"/></p>
<p><label for="language">Langue</label> <input type="text" id="language" name="language" value="<%= h(vb.getLanguage()) %>"/></p>
<p><label for="password">Mot de passe</label> <input type="password" id="password" name="password" value="<%= h("") %>"/></p>
<p><label for="confirmPassword">Confirmation</label> <input type="password" id="confirmPassword" name="confirmPassword" value="<%= h("") %>"/></p>
<% if (isAdd) { %><p><label for="memeDroitsQueVisa">Mêmes droits que le visa</label> <input type="text" id="memeDroitsQueVisa" name="memeDroitsQueVisa" value="<%= h(vb.getMemeDroitsQueVisa()) %>"/></p>
<% } %>
<p><input type="submit" id="save" value="Valider"/></p>
</form>
<% if (!isAdd) { %><p><a id="delete" href="<%= fx %>fx.user.user.supprimer&selectedId=<%= u(vb.getIdUser()) %>">Supprimer</a></p><% } %>
<% if (!isAdd) { %><p><a id="groups" href="<%= fx %>fx.user.userGroup.chercher&forIdUser=<%= u(vb.getIdUser()) %>">Groupes</a> - <a id="roles" href="<%= fx %>fx.gsc.roleUser.chercher&forIdUser=<%= u(vb.getIdUser()) %>">Rôles</a> - <a id="details" href="<%= fx %>fx.user.userDetail.chercher&forIdUser=<%= u(vb.getIdUser()) %>">Détails</a></p>
<div id="structure"><%= vb.getStructure() == null ? "" : vb.getStructure() %></div><% } %>
</body>
</html>
