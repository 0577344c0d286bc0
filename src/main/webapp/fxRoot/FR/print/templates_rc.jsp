<%@ page pageEncoding="UTF-8" %><%@ include file="/fxRoot/FR/fxHeader.jspf" %>
<h1>Modèles</h1>
<form method="get" action="<%= request.getContextPath() %>/fx" name="search">
<input type="hidden" name="userAction" value="fx.print.templates.lister"/>
<p><label for="likeLabel">Nom</label> <input type="text" id="likeLabel" name="likeLabel" value="<%= h(request.getParameter("likeLabel")) %>"/></p>
<p><input type="submit" id="search" value="Rechercher"/></p>
</form>
<p><a id="new" href="<%= fx %>fx.print.templates.afficher&_method=add">Nouveau</a></p>
</body>
</html>
