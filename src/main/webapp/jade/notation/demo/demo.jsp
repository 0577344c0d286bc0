<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %><!DOCTYPE html>
<html>
<head><title>Notation - demo</title></head>
<body>
<h1 id="title">Notation - demo</h1>
</body>
</html>
