<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %><!DOCTYPE html>
<html>
<head><title>En construction</title></head>
<body>
<h1>En construction</h1>
<p id="message">Cette action (<%= String.valueOf(request.getParameter("userAction")).replace("<", "&lt;") %>) n'a pas encore de page.</p>
</body>
</html>
