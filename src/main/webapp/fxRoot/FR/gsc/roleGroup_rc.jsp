<%@ page pageEncoding="UTF-8" %><%@ include file="/fxRoot/FR/fxHeader.jspf" %>
<h1>Rôles des groupes</h1>
<form method="get" action="<%= request.getContextPath() %>/fx" name="search">
<input type="hidden" name="userAction" value="fx.gsc.roleGroup.lister"/>
<p><label for="forRoleName">Rôle</label> <input type="text" id="forRoleName" name="forRoleName" value="<%= h(request.getParameter("forRoleName")) %>"/></p>
<p><label for="forGroupName">Groupe</label> <input type="text" id="forGroupName" name="forGroupName" value="<%= h(request.getParameter("forGroupName")) %>"/></p>
<p><label for="exactSearch">Recherche exacte</label> <input type="checkbox" id="exactSearch" name="exactSearch" value="true"/></p>
<p><input type="submit" id="search" value="Rechercher"/></p>
</form>
<p><a id="new" href="<%= fx %>fx.gsc.roleGroup.afficher&_method=add">Nouveau</a></p>
</body>
</html>
