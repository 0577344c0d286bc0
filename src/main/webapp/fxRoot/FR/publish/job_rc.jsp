<%@ page pageEncoding="UTF-8" %><%@ include file="/fxRoot/FR/fxHeader.jspf" %>
<h1>Publications</h1>
<form method="get" action="<%= request.getContextPath() %>/fx" name="search">
<input type="hidden" name="userAction" value="fx.publish.job.lister"/>
<p><label for="queueName">Queue</label> <input type="text" id="queueName" name="queueName" value="<%= h(request.getParameter("queueName")) %>"/></p>
<p><label for="showOut">Avec les travaux terminés</label> <input type="checkbox" id="showOut" name="showOut" value="true"/></p>
<p><input type="submit" id="search" value="Rechercher"/></p>
</form>
</body>
</html>
