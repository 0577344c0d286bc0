<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="brisaren.jade.client.util.JadeStringUtil" %><%
    // Forwarded by FWServlet: the form posts back to the servlet that asked for the login.
    String servletPath = (String) request.getAttribute("javax.servlet.forward.servlet_path");
    if (servletPath == null) {
        servletPath = "/fx";
    }
    String action = request.getContextPath() + servletPath;
    Object message = request.getAttribute("message");
    String user = request.getParameter("user");
    String language = request.getParameter("language");
    if (language == null) {
        language = (String) request.getAttribute("language");
    }
%><!DOCTYPE html>
<html>
<head><title>Connexion</title></head>
<body>
<h1>Connexion</h1>
<% if (message != null) { %><p class="message" id="message"><%= JadeStringUtil.isBlank(message.toString()) ? "" : message.toString().replace("<", "&lt;") %></p><% } %>
<form method="post" action="<%= action %>" name="login">
    <p><label for="user">Utilisateur</label> <input type="text" id="user" name="user" value="<%= user == null ? "" : user.replace("\"", "&quot;") %>"/></p>
    <p><label for="password">Mot de passe</label> <input type="password" id="password" name="password"/></p>
    <p><label for="language">Langue</label> <select id="language" name="language">
        <option value="fr"<%= "de".equals(language) || "it".equals(language) ? "" : " selected" %>>Français</option>
        <option value="de"<%= "de".equals(language) ? " selected" : "" %>>Deutsch</option>
        <option value="it"<%= "it".equals(language) ? " selected" : "" %>>Italiano</option>
    </select></p>
    <p><input type="submit" value="Connexion"/></p>
</form>
<form method="post" action="<%= action %>" name="recover">
    <input type="hidden" name="userAction" value="recoverpwd"/>
    <input type="hidden" name="language" value="<%= language == null ? "fr" : language %>"/>
    <p><label for="recoverUser">Mot de passe oublié ? Utilisateur</label> <input type="text" id="recoverUser" name="user"/>
    <input type="submit" value="Envoyer"/></p>
</form>
<p><a href="<%= request.getContextPath() %>/createUser.jsp?servlet=<%= servletPath %>">Créer un utilisateur</a></p>
</body>
</html>
