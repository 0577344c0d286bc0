<%@ page pageEncoding="UTF-8" %><%@ include file="/fxRoot/FR/fxHeader.jspf" %>
<h1>Types de codes</h1>
<form method="get" action="<%= request.getContextPath() %>/fx" name="search">
<input type="hidden" name="userAction" value="fx.code.typeCode.lister"/>
<p><label for="forLibelleLike">Libellé</label> <input type="text" id="forLibelleLike" name="forLibelleLike" value="<%= h(request.getParameter("forLibelleLike")) %>"/></p>
<p><label for="forGroupLike">Groupe</label> <input type="text" id="forGroupLike" name="forGroupLike" value="<%= h(request.getParameter("forGroupLike")) %>"/></p>
<p><label for="forDroitMutation">Modifiables seulement</label> <input type="checkbox" id="forDroitMutation" name="forDroitMutation" value="true"/></p>
<p><input type="submit" id="search" value="Rechercher"/></p>
</form>
<p><a id="new" href="<%= fx %>fx.code.typeCode.afficher&_method=add">Nouveau</a></p>
</body>
</html>
