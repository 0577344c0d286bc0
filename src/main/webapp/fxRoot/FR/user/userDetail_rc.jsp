<%@ page pageEncoding="UTF-8" %><%@ include file="/fxRoot/FR/fxHeader.jspf" %>
<h1>Détails de l'utilisateur <%= p(request, "visa") %></h1>
<form method="get" action="<%= request.getContextPath() %>/fx" name="search">
<input type="hidden" name="userAction" value="fx.user.userDetail.lister"/>
<input type="hidden" name="forIdUser" value="<%= p(request, "idUser") %>"/>
<p><input type="submit" id="search" value="Rechercher"/></p>
</form>
<p><a id="new" href="<%= fx %>fx.user.userDetail.afficher&_method=add&idUser=<%= u(request.getParameter("idUser")) %>">Nouveau</a></p>
</body>
</html>
