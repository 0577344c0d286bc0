<%@ page pageEncoding="UTF-8" %><%@ include file="/fxRoot/FR/fxHeader.jspf" %>
<h1>Codes utilisateur de <%= p(request, "libelle") %></h1>
<form method="get" action="<%= request.getContextPath() %>/fx" name="search">
<input type="hidden" name="userAction" value="fx.code.userCode.lister"/>
<p><label for="forUserCodeLike">Code</label> <input type="text" id="forUserCodeLike" name="forUserCodeLike" value="<%= h(request.getParameter("forUserCodeLike")) %>"/></p>
<p><label for="forLibelleLike">Libellé</label> <input type="text" id="forLibelleLike" name="forLibelleLike" value="<%= h(request.getParameter("forLibelleLike")) %>"/></p>
<input type="hidden" name="forIdCodeSystem" value="<%= p(request, "selectedId") %>"/>
<p><input type="submit" id="search" value="Rechercher"/></p>
</form>
<p><a id="new" href="<%= fx %>fx.code.userCode.afficher&_method=add&selectedId=<%= u(request.getParameter("selectedId")) %>">Nouveau</a></p>
</body>
</html>
