<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %><%
    String servletPath = request.getParameter("servlet");
    if (servletPath == null) {
        servletPath = (String) request.getAttribute("javax.servlet.forward.servlet_path");
    }
    if (servletPath == null) {
        servletPath = "/fx";
    }
    Object viewBean = session.getAttribute("viewBean");
    String errors = null;
    if (viewBean instanceof brisaren.framework.secure.user.FWSecureUser) {
        brisaren.globall.db.BSession userSession = ((brisaren.framework.secure.user.FWSecureUser) viewBean).getSession();
        if ((userSession != null) && userSession.hasErrors()) {
            errors = userSession.getErrors().toString();
        }
    }
%><!DOCTYPE html>
<html>
<head><title>Nouvel utilisateur</title></head>
<body>
<h1>Nouvel utilisateur</h1>
<% if (errors != null) { %><p class="message" id="message"><%= errors.replace("<", "&lt;") %></p><% } %>
<form method="post" action="<%= request.getContextPath() + servletPath %>">
    <input type="hidden" name="userAction" value="createUser"/>
    <p><label for="user">Utilisateur</label> <input type="text" id="user" name="user"/></p>
    <p><label for="visa">Visa (identifiant de connexion)</label> <input type="text" id="visa" name="visa"/></p>
    <p><label for="password">Mot de passe</label> <input type="password" id="password" name="password"/></p>
    <p><label for="firstname">Prénom</label> <input type="text" id="firstname" name="firstname"/></p>
    <p><label for="lastname">Nom</label> <input type="text" id="lastname" name="lastname"/></p>
    <p><label for="email">E-mail</label> <input type="text" id="email" name="email"/></p>
    <p><label for="language">Langue</label> <select id="language" name="language">
        <option value="fr">Français</option><option value="de">Deutsch</option><option value="it">Italiano</option>
    </select></p>
    <p><input type="submit" value="Créer"/></p>
</form>
</body>
</html>
