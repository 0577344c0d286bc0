<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %><%
    // Opened by FWServlet._openChangePasswordPage (parameters user, servlet, passwordExpired, message).
    String servletPath = request.getParameter("servlet");
    if (servletPath == null) {
        servletPath = request.getServletPath();
    }
    String user = request.getParameter("user");
    String message = request.getParameter("message");
    if (message == null && request.getAttribute("message") != null) {
        message = request.getAttribute("message").toString();
    }
    String expired = request.getParameter("passwordExpired");
%><!DOCTYPE html>
<html>
<head><title>Changement du mot de passe</title></head>
<body>
<h1>Changement du mot de passe</h1>
<% if ("true".equals(expired)) { %><p id="expired">Votre mot de passe doit être changé.</p><% } %>
<% if (message != null && message.length() > 0) { %><p class="message" id="message"><%= message.replace("<", "&lt;") %></p><% } %>
<form method="post" action="<%= request.getContextPath() + servletPath %>">
    <input type="hidden" name="userAction" value="framework.admin.changePassword"/>
    <input type="hidden" name="passwordExpired" value="<%= expired == null ? "false" : expired.replace("\"", "") %>"/>
    <p><label for="user">Utilisateur</label> <input type="text" id="user" name="user" value="<%= user == null || "null".equals(user) ? "" : user.replace("\"", "&quot;") %>"/></p>
    <p><label for="password">Ancien mot de passe</label> <input type="password" id="password" name="password"/></p>
    <p><label for="newPassword">Nouveau mot de passe</label> <input type="password" id="newPassword" name="newPassword"/></p>
    <p><label for="newPassword2">Confirmation</label> <input type="password" id="newPassword2" name="newPassword2"/></p>
    <p><input type="submit" value="Changer"/></p>
</form>
</body>
</html>
