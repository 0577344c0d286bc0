<%@ page pageEncoding="UTF-8" import="brisaren.fx.code.client.bean.FXTypeCodeViewBean" %><%@ include file="/fxRoot/FR/fxHeader.jspf" %><%
    FXTypeCodeViewBean vb = (FXTypeCodeViewBean) bean;
%>
<h1>Type de code</h1>
<form method="post" action="<%= request.getContextPath() %>/fx" name="detail">
<input type="hidden" name="userAction" value="fx.code.typeCode.<%= isAdd ? "ajouter" : "modifier" %>"/>
<input type="hidden" name="_method" value="<%= isAdd ? "add" : "upd" %>"/>
<input type="hidden" name="selectedId" value="<%= h(vb.getIdCode()) %>"/>
<p>Code: <%= h(vb.getIdCode()) %></p>
<p><label for="libelle">Libellé</label> <input type="text" id="libelle" name="libelle" value="<%= h(vb.getLibelle()) %>"/></p>
<p><label for="group">Groupe</label> <input type="text" id="group" name="group" value="<%= h(vb.getGroup()) %>"/></p>
<p><label for="droitMutation">Modifiable</label> <input type="checkbox" id="droitMutation" name="droitMutation" value="true"<%= Boolean.TRUE.equals(vb.getDroitMutation()) ? " checked" : "" %>/></p>
<p><label for="droitVisualisation">Visible</label> <input type="checkbox" id="droitVisualisation" name="droitVisualisation" value="true"<%= Boolean.TRUE.equals(vb.getDroitVisualisation()) ? " checked" : "" %>/></p>
<input type="hidden" name="selectorName"/>
<p><label for="nomPays">Pays</label> <input type="text" id="nomPays" name="nomPays" value="<%= h(vb.getNomPays()) %>"/> <ct:FWSelectorTag name="selectPays" methods='<%= new Object[] { new String[] { "setNomPays", "getLibelle" } } %>' providerApplication="fx" providerPrefix="FX" providerAction="fx.code.systemCode.lister" redirectUrl="/fxRoot/FR/code/typeCode"/></p>
<% if (isAdd) { %><p><label for="userCodeCode">Code utilisateur</label> <input type="text" id="userCodeCode" name="userCodeCode" value="<%= h(vb.getUserCodeCode()) %>"/></p>
<p><label for="userCodeLibelle">Libellé utilisateur</label> <input type="text" id="userCodeLibelle" name="userCodeLibelle" value="<%= h(vb.getUserCodeLibelle()) %>"/></p>
<p><label for="userCodeIdLangue">Langue</label> <input type="text" id="userCodeIdLangue" name="userCodeIdLangue" value="<%= h(vb.getUserCodeIdLangue()) %>"/></p>
<% } %>
<p><input type="submit" id="save" value="Valider"/></p>
</form>
<% if (!isAdd) { %><p><a id="delete" href="<%= fx %>fx.code.typeCode.supprimer&selectedId=<%= u(vb.getIdCode()) %>">Supprimer</a></p><% } %>
<% if (!isAdd) { %><p><a id="systemCodes" href="<%= fx %>fx.code.systemCode.chercher&selectedId=<%= u(vb.getIdCode()) %>">Codes système</a></p><% } %>
</body>
</html>
