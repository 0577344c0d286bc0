<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %><%
    // Shown while the service is held (jaction=jade.hold); jaction=jade.release with juser and jpassword releases it.
    response.setStatus(HttpServletResponse.SC_SERVICE_UNAVAILABLE);
%><!DOCTYPE html>
<html>
<head><title>Service unavailable</title></head>
<body>
<h1 id="state">Service unavailable</h1>
<form method="post" action="<%= request.getContextPath() %>/jadeUpload">
<input type="hidden" name="jaction" value="jade.release">
<input name="juser"> <input type="password" name="jpassword"> <input type="submit" value="Release">
</form>
</body>
</html>
