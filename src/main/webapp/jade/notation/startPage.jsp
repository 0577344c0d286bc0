<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %><!DOCTYPE html>
<html>
<head><title>Notation</title></head>
<body>
<h1 id="title">Notation</h1>
<ul>
<li><a href="jadeNotation?jaction=jade.notation.demo">Demo</a></li>
<li><a href="jadeNotation?jaction=jade.notation.demoQuirks">Demo (quirks)</a></li>
<li><a href="jadeNotation?jaction=jade.notation.testClone">Clone</a></li>
<li><a href="jadeNotation?jaction=jade.notation.documentation">Documentation</a></li>
</ul>
</body>
</html>
