<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %><%
    brisaren.framework.controller.FWController controller = (brisaren.framework.controller.FWController) session.getAttribute("objController");
%><!DOCTYPE html>
<html>
<head><title>Choix de l'application</title></head>
<body>
<h1>Choix de l'application</h1>
<p>Utilisateur: <span id="userId"><%= controller == null ? "" : controller.getSession().getUserId() %></span></p>
<ul>
    <li><a id="app-fx" href="<%= request.getContextPath() %>/fx?userAction=homePage">FX - Administration</a></li>
</ul>
</body>
</html>
