<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %><!DOCTYPE html>
<html>
<head><title>Service available</title></head>
<body>
<h1 id="state">Service available</h1>
</body>
</html>
