<%@ page pageEncoding="UTF-8" import="brisaren.fx.gsc.client.bean.FXRoleGroupViewBean" %><%@ include file="/fxRoot/FR/fxHeader.jspf" %><%
    FXRoleGroupViewBean vb = (FXRoleGroupViewBean) bean;
%>
<h1>Rôle d'un groupe</h1>
<form method="post" action="<%= request.getContextPath() %>/fx" name="detail">
<input type="hidden" name="userAction" value="fx.gsc.roleGroup.<%= isAdd ? "ajouter" : "modifier" %>"/>
<input type="hidden" name="_method" value="<%= isAdd ? "add" : "upd" %>"/>
<p><label for="idRole">Rôle</label> <% if (isAdd) { %><select id="idRole" name="idRole"><% String[] roles = vb.getIdRoles(); for (int i = 0; (roles != null) && (i < roles.length); i++) { %><option<%= roles[i].equals(vb.getIdRole()) ? " selected" : "" %>><%= h(roles[i]) %></option><% } %></select><% } else { %><input type="text" id="idRole" name="idRole" value="<%= h(vb.getIdRole()) %>" readonly/><% } %></p>
<p><label for="idGroup">Groupe</label> <% if (isAdd) { %><select id="idGroup" name="idGroup"><% String[] groups = vb.getIdGroups(); for (int i = 0; (groups != null) && (i < groups.length); i++) { %><option<%= groups[i].equals(vb.getIdGroup()) ? " selected" : "" %>><%= h(groups[i]) %></option><% } %></select><% } else { %><input type="text" id="idGroup" name="idGroup" value="<%= h(vb.getIdGroup()) %>" readonly/><% } %></p>
<p><label for="dateStart">Début</label> <input type="text" id="dateStart" name="dateStart" value="<%= h(vb.getDateStart()) %>"<%= isAdd ? "" : " readonly" %>/></p>
<p><label for="dateEnd">Fin</label> <input type="text" id="dateEnd" name="dateEnd" value="<%= h(vb.getDateEnd()) %>"/></p>
<p><input type="submit" id="save" value="Valider"/></p>
</form>
</body>
</html>
