<%@ page pageEncoding="UTF-8" import="java.util.Map,java.util.Iterator" %><%@ include file="/fxRoot/FR/fxHeader.jspf" %>
<h1>Paramètres</h1>
<form method="get" action="<%= request.getContextPath() %>/fx" name="search">
<input type="hidden" name="userAction" value="fx.code.param.lister"/>
<p><label for="forModule">Module</label> <select id="forModule" name="forModule"><option></option><% if (bean instanceof Map) { for (Iterator it = ((Map) bean).keySet().iterator(); it.hasNext();) { Object m = it.next(); %><option><%= h(m) %></option><% } } %></select></p>
<p><label for="forIdCle">Clé</label> <input type="text" id="forIdCle" name="forIdCle" value="<%= h(request.getParameter("forIdCle")) %>"/></p>
<p><label for="forDescriptionContains">Description</label> <input type="text" id="forDescriptionContains" name="forDescriptionContains" value="<%= h(request.getParameter("forDescriptionContains")) %>"/></p>
<p><input type="submit" id="search" value="Rechercher"/></p>
</form>
<form method="get" action="<%= request.getContextPath() %>/fx" name="new">
<input type="hidden" name="userAction" value="fx.code.param.afficher"/>
<input type="hidden" name="_method" value="add"/>
<p><label for="module">Module</label> <input type="text" id="module" name="module" value="<%= h("") %>"/></p>
<p><label for="idCle">Clé</label> <input type="text" id="idCle" name="idCle" value="<%= h("") %>"/></p>
<p><input type="submit" id="new" value="Nouveau"/></p>
</form>
</body>
</html>
