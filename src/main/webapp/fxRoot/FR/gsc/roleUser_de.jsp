<%@ page pageEncoding="UTF-8" import="brisaren.fx.gsc.client.bean.FXRoleUserViewBean" %><%@ include file="/fxRoot/FR/fxHeader.jspf" %><%
    FXRoleUserViewBean vb = (FXRoleUserViewBean) bean;
%>
<h1>Rôle d'un utilisateur</h1>
<form method="post" action="<%= request.getContextPath() %>/fx" name="detail">
<input type="hidden" name="userAction" value="fx.gsc.roleUser.<%= isAdd ? "ajouter" : "modifier" %>"/>
<input type="hidden" name="_method" value="<%= isAdd ? "add" : "upd" %>"/>
<p><label for="idRole">Rôle</label> <% if (isAdd) { %><select id="idRole" name="idRole"><% String[] roles = vb.getIdRoles(); for (int i = 0; (roles != null) && (i < roles.length); i++) { %><option<%= roles[i].equals(vb.getIdRole()) ? " selected" : "" %>><%= h(roles[i]) %></option><% } %></select><% } else { %><input type="text" id="idRole" name="idRole" value="<%= h(vb.getIdRole()) %>" readonly/><% } %></p>
<p><label for="visa">Visa</label> <input type="text" id="visa" name="visa" value="<%= h(vb.getVisa()) %>"<%= isAdd ? "" : " readonly" %>/></p>
<p><label for="dateStart">Début</label> <input type="text" id="dateStart" name="dateStart" value="<%= h(vb.getDateStart()) %>"<%= isAdd ? "" : " readonly" %>/></p>
<p><label for="dateEnd">Fin</label> <input type="text" id="dateEnd" name="dateEnd" value="<%= h(vb.getDateEnd()) %>"/></p>
<p><input type="submit" id="save" value="Valider"/></p>
</form>
</body>
</html>
