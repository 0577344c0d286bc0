<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %><!DOCTYPE html>
<html>
<head><title>Accueil</title></head>
<body>
<h1>Accueil</h1>
<p><a href="<%= request.getContextPath() + request.getServletPath() %>?userAction=quit">Quitter</a></p>
</body>
</html>
