<%@ page pageEncoding="UTF-8" %><%@ include file="/fxRoot/FR/fxHeader.jspf" %>
<h1>Queues</h1>
<form method="get" action="<%= request.getContextPath() %>/fx" name="search">
<input type="hidden" name="userAction" value="fx.publish.queue.lister"/>
<p><a id="test" href="<%= fx %>fx.publish.queue.test">Lancer un travail de test</a></p>
<p><input type="submit" id="search" value="Rechercher"/></p>
</form>
</body>
</html>
