<%@ page pageEncoding="UTF-8" import="brisaren.fx.user.client.bean.FXUserViewBean" %><%@ include file="/fxRoot/FR/fxHeader.jspf" %><%
    FXUserViewBean vb = (FXUserViewBean) bean;
%>
<h1>Mot de passe de <%= h(vb.getVisa()) %></h1>
<form method="post" action="<%= request.getContextPath() %>/fx" name="password">
<input type="hidden" name="userAction" value="fx.user.user.dopasswordupdate"/>
<p><label for="oldPassword">Ancien mot de passe</label> <input type="password" id="oldPassword" name="oldPassword" value="<%= h("") %>"/></p>
<p><label for="password">Nouveau mot de passe</label> <input type="password" id="password" name="password" value="<%= h("") %>"/></p>
<p><label for="confirmPassword">Confirmation</label> <input type="password" id="confirmPassword" name="confirmPassword" value="<%= h("") %>"/></p>
<p><input type="submit" id="save" value="Valider"/></p>
</form>
</body>
</html>
