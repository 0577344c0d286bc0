<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" isErrorPage="false" %><%
    Object message = request.getAttribute("message");
    Object viewBean = session.getAttribute("viewBean");
    if ((message == null) && (viewBean instanceof brisaren.framework.bean.FWViewBeanInterface)) {
        message = ((brisaren.framework.bean.FWViewBeanInterface) viewBean).getMessage();
    }
%><!DOCTYPE html>
<html>
<head><title>Erreur</title></head>
<body>
<h1>Erreur</h1>
<p class="message" id="message"><%= message == null ? "" : message.toString().replace("<", "&lt;") %></p>
<p><a href="javascript:history.back()">Retour</a></p>
</body>
</html>
