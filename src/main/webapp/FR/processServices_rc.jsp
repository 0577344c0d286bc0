<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %><!DOCTYPE html>
<html>
<head><title>Services de traitement</title></head>
<body>
<h1>Services de traitement</h1>
<ul>
    <li><a href="<%= request.getContextPath() %>/fx?userAction=fx.job.job.chercher">Travaux</a></li>
    <li><a href="<%= request.getContextPath() %>/fx?userAction=fx.job.queue.chercher">Queues de travaux</a></li>
    <li><a href="<%= request.getContextPath() %>/fx?userAction=fx.publish.job.chercher">Publications</a></li>
    <li><a href="<%= request.getContextPath() %>/fx?userAction=fx.publish.queue.chercher">Queues de publication</a></li>
</ul>
</body>
</html>
