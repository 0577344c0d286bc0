<%@ page pageEncoding="UTF-8" import="brisaren.fx.code.client.bean.FXUserCodeViewBean" %><%@ include file="/fxRoot/FR/fxHeader.jspf" %><%
    FXUserCodeViewBean vb = (FXUserCodeViewBean) bean;
%>
<h1>Code utilisateur</h1>
<form method="post" action="<%= request.getContextPath() %>/fx" name="detail">
<input type="hidden" name="userAction" value="fx.code.userCode.<%= isAdd ? "ajouter" : "modifier" %>"/>
<input type="hidden" name="_method" value="<%= isAdd ? "add" : "upd" %>"/>
<input type="hidden" name="idCodeSystem" value="<%= h(vb.getIdCodeSystem()) %>"/>
<p>Code système: <%= h(vb.getIdCodeSystem()) %></p>
<p><label for="idLangue">Langue</label> <input type="text" id="idLangue" name="idLangue" value="<%= h(vb.getIdLangue()) %>"<%= isAdd ? "" : " readonly" %>/></p>
<p><label for="userCode">Code</label> <input type="text" id="userCode" name="userCode" value="<%= h(vb.getUserCode()) %>"/></p>
<p><label for="libelle">Libellé</label> <input type="text" id="libelle" name="libelle" value="<%= h(vb.getLibelle()) %>"/></p>
<p><input type="submit" id="save" value="Valider"/></p>
</form>
</body>
</html>
