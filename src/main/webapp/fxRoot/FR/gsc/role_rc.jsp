<%@ page pageEncoding="UTF-8" %><%@ include file="/fxRoot/FR/fxHeader.jspf" %>
<h1>Rôles</h1>
<form method="get" action="<%= request.getContextPath() %>/fx" name="search">
<input type="hidden" name="userAction" value="fx.gsc.role.lister"/>
<p><label for="forName">Rôle</label> <input type="text" id="forName" name="forName" value="<%= h(request.getParameter("forName")) %>"/></p>
<p><input type="submit" id="search" value="Rechercher"/></p>
</form>
<p><a id="new" href="<%= fx %>fx.gsc.role.afficher&_method=add">Nouveau</a></p>
</body>
</html>
