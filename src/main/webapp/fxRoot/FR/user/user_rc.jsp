<%@ page pageEncoding="UTF-8" %><%@ include file="/fxRoot/FR/fxHeader.jspf" %>
<h1>Utilisateurs</h1>
<form method="get" action="<%= request.getContextPath() %>/fx" name="search">
<input type="hidden" name="userAction" value="fx.user.user.lister"/>
<p><label for="forVisa">Visa</label> <input type="text" id="forVisa" name="forVisa" value="<%= h(request.getParameter("forVisa")) %>"/></p>
<p><label for="forLastname">Nom</label> <input type="text" id="forLastname" name="forLastname" value="<%= h(request.getParameter("forLastname")) %>"/></p>
<p><label for="forFirstname">Prénom</label> <input type="text" id="forFirstname" name="forFirstname" value="<%= h(request.getParameter("forFirstname")) %>"/></p>
<p><input type="submit" id="search" value="Rechercher"/></p>
</form>
<p><a id="new" href="<%= fx %>fx.user.user.afficher&_method=add">Nouveau</a></p>
</body>
</html>
