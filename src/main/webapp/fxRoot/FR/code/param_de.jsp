<%@ page pageEncoding="UTF-8" import="brisaren.fx.code.client.bean.FXParamViewBean" %><%@ include file="/fxRoot/FR/fxHeader.jspf" %><%
    FXParamViewBean vb = (FXParamViewBean) bean;
%>
<h1>Paramètre</h1>
<form method="post" action="<%= request.getContextPath() %>/fx" name="detail">
<input type="hidden" name="userAction" value="fx.code.param.<%= isAdd ? "ajouter" : "modifier" %>"/>
<input type="hidden" name="_method" value="<%= isAdd ? "add" : "upd" %>"/>
<p><label for="module">Module</label> <input type="text" id="module" name="module" value="<%= h(vb.getModule()) %>"<%= isAdd ? "" : " readonly" %>/></p>
<p><label for="idCle">Clé</label> <input type="text" id="idCle" name="idCle" value="<%= h(vb.getIdCle()) %>"<%= isAdd ? "" : " readonly" %>/></p>
<p><label for="idCodeSystem">Code système</label> <input type="text" id="idCodeSystem" name="idCodeSystem" value="<%= h(vb.getIdCodeSystem()) %>"<%= isAdd ? "" : " readonly" %>/></p>
<p><label for="idActeur">Acteur</label> <input type="text" id="idActeur" name="idActeur" value="<%= h(vb.getIdActeur()) %>"<%= isAdd ? "" : " readonly" %>/></p>
<p><label for="dateDebutValidite">Début de validité</label> <input type="text" id="dateDebutValidite" name="dateDebutValidite" value="<%= h(vb.getDateDebutValidite()) %>"<%= isAdd ? "" : " readonly" %>/></p>
<p><label for="plageValeurDebut">Plage de</label> <input type="text" id="plageValeurDebut" name="plageValeurDebut" value="<%= h(vb.getPlageValeurDebut()) %>"<%= isAdd ? "" : " readonly" %>/></p>
<p><label for="plageValeurFin">Plage à</label> <input type="text" id="plageValeurFin" name="plageValeurFin" value="<%= h(vb.getPlageValeurFin()) %>"/></p>
<p><label for="valeurAlpha">Valeur</label> <input type="text" id="valeurAlpha" name="valeurAlpha" value="<%= h(vb.getValeurAlpha()) %>"/></p>
<p><label for="valeurNumerique">Valeur numérique</label> <input type="text" id="valeurNumerique" name="valeurNumerique" value="<%= h(vb.getValeurNumerique()) %>"/></p>
<p><label for="unite">Unité</label> <input type="text" id="unite" name="unite" value="<%= h(vb.getUnite()) %>"/></p>
<p><label for="designation">Désignation</label> <input type="text" id="designation" name="designation" value="<%= h(vb.getDesignation()) %>"/></p>
<p><input type="submit" id="save" value="Valider"/></p>
</form>
<% if (!isAdd) { %><p><a id="delete" href="<%= fx %>fx.code.param.supprimer&module=<%= u(vb.getModule()) %>&idCle=<%= u(vb.getIdCle()) %>&idActeur=<%= u(vb.getIdActeur()) %>&idCodeSystem=<%= u(vb.getIdCodeSystem()) %>&plageValeurDebut=<%= u(vb.getPlageValeurDebut()) %>&dateDebutValidite=<%= u(vb.getDateDebutValidite()) %>">Supprimer</a></p><% } %>
</body>
</html>
