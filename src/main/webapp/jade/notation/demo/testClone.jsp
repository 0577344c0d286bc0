<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %><!DOCTYPE html>
<html>
<head><title>Notation - clone</title></head>
<body>
<h1 id="title">Notation - clone</h1>
</body>
</html>
