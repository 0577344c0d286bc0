<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %><%-- the demo without DOCTYPE (quirks mode) --%>
<html>
<head><title>Notation - demo (quirks)</title></head>
<body>
<h1 id="title">Notation - demo (quirks)</h1>
</body>
</html>
