<%@ page pageEncoding="UTF-8" %><%@ include file="/fxRoot/FR/fxHeader.jspf" %>
<h1>Groupes</h1>
<form method="get" action="<%= request.getContextPath() %>/fx" name="search">
<input type="hidden" name="userAction" value="fx.user.group.lister"/>
<p><label for="forGroupLike">Groupe</label> <input type="text" id="forGroupLike" name="forGroupLike" value="<%= h(request.getParameter("forGroupLike")) %>"/></p>
<p><input type="submit" id="search" value="Rechercher"/></p>
</form>
<p><a id="new" href="<%= fx %>fx.user.group.afficher&_method=add">Nouveau</a></p>
</body>
</html>
