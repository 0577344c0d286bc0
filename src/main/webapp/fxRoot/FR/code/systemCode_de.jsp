<%@ page pageEncoding="UTF-8" import="brisaren.fx.code.client.bean.FXSystemCodeViewBean" %><%@ include file="/fxRoot/FR/fxHeader.jspf" %><%
    FXSystemCodeViewBean vb = (FXSystemCodeViewBean) bean;
%>
<h1>Code système</h1>
<form method="post" action="<%= request.getContextPath() %>/fx" name="detail">
<input type="hidden" name="userAction" value="fx.code.systemCode.<%= isAdd ? "ajouter" : "modifier" %>"/>
<input type="hidden" name="_method" value="<%= isAdd ? "add" : "upd" %>"/>
<input type="hidden" name="idCode" value="<%= h(vb.getIdCode()) %>"/>
<input type="hidden" name="idTypeCode" value="<%= h(request.getParameter("idTypeCode")) %>"/>
<p>Code: <%= h(vb.getIdCode()) %></p>
<p><label for="libelle">Libellé</label> <input type="text" id="libelle" name="libelle" value="<%= h(vb.getLibelle()) %>"/></p>
<p><label for="group">Groupe</label> <input type="text" id="group" name="group" value="<%= h(vb.getGroup()) %>"/></p>
<p><label for="order">Ordre</label> <input type="text" id="order" name="order" value="<%= h(vb.getOrder()) %>"/></p>
<p><label for="actif">Actif</label> <input type="checkbox" id="actif" name="actif" value="true"<%= Boolean.TRUE.equals(vb.getActif()) ? " checked" : "" %>/></p>
<p><label for="defaultValue">Valeur par défaut</label> <input type="checkbox" id="defaultValue" name="defaultValue" value="true"<%= Boolean.TRUE.equals(vb.getDefaultValue()) ? " checked" : "" %>/></p>
<p><label for="droitMutation">Modifiable</label> <input type="checkbox" id="droitMutation" name="droitMutation" value="true"<%= Boolean.TRUE.equals(vb.getDroitMutation()) ? " checked" : "" %>/></p>
<p><label for="idSelection">Sélection</label> <input type="text" id="idSelection" name="idSelection" value="<%= h(vb.getIdSelection()) %>"/></p>
<p><label for="userCodeCode">Code utilisateur</label> <input type="text" id="userCodeCode" name="userCodeCode" value="<%= h(vb.getUserCodeCode()) %>"/></p>
<p><label for="userCodeLibelle">Libellé utilisateur</label> <input type="text" id="userCodeLibelle" name="userCodeLibelle" value="<%= h(vb.getUserCodeLibelle()) %>"/></p>
<p><label for="userCodeIdLangue">Langue</label> <input type="text" id="userCodeIdLangue" name="userCodeIdLangue" value="<%= h(vb.getUserCodeIdLangue()) %>"/></p>
<p><input type="submit" id="save" value="Valider"/></p>
</form>
<% if (!isAdd) { %><p><a id="delete" href="<%= fx %>fx.code.systemCode.supprimer&selectedId=<%= u(vb.getIdCode()) %>">Supprimer</a></p><% } %>
</body>
</html>
