<%@ page pageEncoding="UTF-8" import="brisaren.fx.gsc.client.bean.FXAttributionViewBean" %><%@ include file="/fxRoot/FR/fxHeader.jspf" %><%
    FXAttributionViewBean vb = (FXAttributionViewBean) bean;
%>
<h1>Attribution</h1>
<form method="post" action="<%= request.getContextPath() %>/fx" name="detail">
<input type="hidden" name="userAction" value="fx.gsc.attribution.<%= isAdd ? "ajouter" : "modifier" %>"/>
<input type="hidden" name="_method" value="<%= isAdd ? "add" : "upd" %>"/>
<p><label for="idRole">Rôle</label> <% if (isAdd) { %><select id="idRole" name="idRole"><% String[] roles = vb.getAllRoleIds(); for (int i = 0; (roles != null) && (i < roles.length); i++) { %><option<%= roles[i].equals(vb.getIdRole()) ? " selected" : "" %>><%= h(roles[i]) %></option><% } %></select><% } else { %><input type="text" id="idRole" name="idRole" value="<%= h(vb.getIdRole()) %>" readonly/><% } %></p>
<p><label for="idElement">Elément</label> <input type="text" id="idElement" name="idElement" value="<%= h(vb.getIdElement()) %>"<%= isAdd ? "" : " readonly" %>/></p>
<% String[] ids = vb.getIdRights(); String[] idsNames = vb.getRightNames(); for (int i = 0; (ids != null) && (i < ids.length); i++) { %><p><label for="rightParam<%= h(ids[i]) %>"><%= h(idsNames == null ? ids[i] : idsNames[i]) %></label> <input type="checkbox" id="rightParam<%= h(ids[i]) %>" name="rightParam<%= h(ids[i]) %>" value="true" checked/></p>
<% } %><% String[] others = vb.getIdOtherRights(); String[] othersNames = vb.getOtherRightNames(); for (int i = 0; (others != null) && (i < others.length); i++) { %><p><label for="rightParam<%= h(others[i]) %>"><%= h(othersNames == null ? others[i] : othersNames[i]) %></label> <input type="checkbox" id="rightParam<%= h(others[i]) %>" name="rightParam<%= h(others[i]) %>" value="true"/></p>
<% } %><p><input type="submit" id="save" value="Valider"/></p>
</form>
<% if (!isAdd) { %><p><a id="delete" href="<%= fx %>fx.gsc.attribution.supprimer&idRole=<%= u(vb.getIdRole()) %>&idElement=<%= u(vb.getIdElement()) %>">Supprimer</a></p><% } %>
</body>
</html>
