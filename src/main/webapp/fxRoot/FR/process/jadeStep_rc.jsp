<%@ page pageEncoding="UTF-8" %><%@ include file="/fxRoot/FR/fxHeader.jspf" %>
<h1>Processus</h1>
<form method="get" action="<%= request.getContextPath() %>/fx" name="search">
<input type="hidden" name="userAction" value="fx.process.jadeProcessListAjax.lister"/>
<p><input type="submit" id="search" value="Rechercher"/></p>
</form>
</body>
</html>
