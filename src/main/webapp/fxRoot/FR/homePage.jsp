<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %><%@ taglib uri="/WEB-INF/taglib.tld" prefix="ct" %><%
    brisaren.framework.controller.FWController controller = (brisaren.framework.controller.FWController) session.getAttribute("objController");
%><!DOCTYPE html>
<html>
<head><title>FX - Administration</title></head>
<body>
<h1>FX - Administration</h1>
<p>Utilisateur: <span id="userId"><%= controller.getSession().getUserId() %></span>
 - <a id="logout" href="<%= request.getContextPath() %>/fx?userAction=quit">Quitter</a>
 - <a href="<%= request.getContextPath() %>/fx?userAction=framework.admin.askToChangePassword">Mot de passe</a></p>
<ct:FWChangeMenuTag menuId="menuFX" displayId="menu"/>
<ct:FWChangeMenuTag menuId="optionsFX" displayId="options"/>
<ct:FWMenuTag displayId="menu"/>
<ct:FWMenuTag displayId="options"/>
</body>
</html>
