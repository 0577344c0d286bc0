<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %><%
    Object viewBean = session.getAttribute("viewBean");
    String message = (viewBean instanceof brisaren.framework.bean.FWViewBeanInterface)
            ? ((brisaren.framework.bean.FWViewBeanInterface) viewBean).getMessage() : null;
%><!DOCTYPE html>
<html>
<head><title>FX - Erreur</title></head>
<body>
<h1>Erreur</h1>
<p class="message" id="message"><%= message == null ? "" : message.replace("<", "&lt;") %></p>
<p><a href="<%= request.getContextPath() %>/fx?userAction=back">Retour</a></p>
</body>
</html>
