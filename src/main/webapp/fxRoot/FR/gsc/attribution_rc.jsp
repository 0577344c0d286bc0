<%@ page pageEncoding="UTF-8" %><%@ include file="/fxRoot/FR/fxHeader.jspf" %>
<h1>Attributions</h1>
<form method="get" action="<%= request.getContextPath() %>/fx" name="search">
<input type="hidden" name="userAction" value="fx.gsc.attribution.lister"/>
<p><label for="forRole">Rôle</label> <input type="text" id="forRole" name="forRole" value="<%= h(request.getParameter("selectedId")) %>"/></p>
<p><label for="forElement">Elément</label> <input type="text" id="forElement" name="forElement" value="<%= h(request.getParameter("forElement")) %>"/></p>
<p><input type="submit" id="search" value="Rechercher"/></p>
</form>
<p><a id="new" href="<%= fx %>fx.gsc.attribution.afficher&_method=add&idRole=<%= u(request.getParameter("selectedId")) %>">Nouveau</a></p>
</body>
</html>
