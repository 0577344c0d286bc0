<%@ page pageEncoding="UTF-8" %><%@ include file="/fxRoot/FR/fxHeader.jspf" %>
<h1>Groupes des utilisateurs</h1>
<form method="get" action="<%= request.getContextPath() %>/fx" name="search">
<input type="hidden" name="userAction" value="fx.user.userGroup.lister"/>
<p><label for="forVisaLike">Visa</label> <input type="text" id="forVisaLike" name="forVisaLike" value="<%= h(request.getParameter("forVisaLike")) %>"/></p>
<p><label for="forGroupLike">Groupe</label> <input type="text" id="forGroupLike" name="forGroupLike" value="<%= h(request.getParameter("forGroupLike")) %>"/></p>
<p><label for="exactSearch">Recherche exacte</label> <input type="checkbox" id="exactSearch" name="exactSearch" value="true"/></p>
<p><input type="submit" id="search" value="Rechercher"/></p>
</form>
<p><a id="new" href="<%= fx %>fx.user.userGroup.afficher&_method=add">Nouveau</a></p>
</body>
</html>
