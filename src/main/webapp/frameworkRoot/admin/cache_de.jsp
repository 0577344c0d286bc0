<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %><%
    brisaren.framework.bean.FWViewBeanInterface viewBean = (brisaren.framework.bean.FWViewBeanInterface) session.getAttribute("viewBean");
%><!DOCTYPE html>
<html>
<head><title>Caches</title></head>
<body>
<h1>Caches</h1>
<p class="message" id="message"><%= viewBean.getMessage() == null ? "" : viewBean.getMessage().replace("<", "&lt;") %></p>
</body>
</html>
