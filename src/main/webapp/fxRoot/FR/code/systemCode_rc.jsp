<%@ page pageEncoding="UTF-8" %><%@ include file="/fxRoot/FR/fxHeader.jspf" %>
<h1>Codes système du type <%= p(request, "selectedId") %></h1>
<form method="get" action="<%= request.getContextPath() %>/fx" name="search">
<input type="hidden" name="userAction" value="fx.code.systemCode.lister"/>
<p><label for="forLibelleLike">Libellé</label> <input type="text" id="forLibelleLike" name="forLibelleLike" value="<%= h(request.getParameter("forLibelleLike")) %>"/></p>
<input type="hidden" name="forIdTypeCode" value="<%= p(request, "selectedId") %>"/>
<p><input type="submit" id="search" value="Rechercher"/></p>
</form>
<p><a id="new" href="<%= fx %>fx.code.systemCode.afficher&_method=add&idTypeCode=<%= u(request.getParameter("selectedId")) %>">Nouveau</a></p>
</body>
</html>
