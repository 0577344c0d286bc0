<%@ page pageEncoding="UTF-8" import="brisaren.fx.code.client.bean.FXParamListViewBean" %><%@ include file="/fxRoot/FR/fxHeader.jspf" %><%
    FXParamListViewBean vb = (FXParamListViewBean) bean;
    String[] modules = vb.getModules();
    String[] idCles = vb.getIdCles();
    String[] idActeurs = vb.getIdActeurs();
    String[] idCodeSystems = vb.getIdCodeSystems();
    String[] plages = vb.getPlageValeurDebuts();
    String[] dates = vb.getDateDebutValidites();
    String[] alphas = vb.getValeurAlphas();
    String[] numeriques = vb.getValeurNumeriques();
    String[] designations = vb.getDesignations();
%>
<h1>Paramètres</h1>
<table id="list">
<tr><th>Module</th><th>Clé</th><th>Code système</th><th>Début</th><th>Valeur</th><th>Valeur numérique</th><th>Désignation</th></tr>
<% for (int i = 0; i < vb.getSize(); i++) { %><tr><td><a href="<%= fx %>fx.code.param.afficher&module=<%= u(modules[i]) %>&idCle=<%= u(idCles[i]) %>&idActeur=<%= u(idActeurs[i]) %>&idCodeSystem=<%= u(idCodeSystems[i]) %>&plageValeurDebut=<%= u(plages[i]) %>&dateDebutValidite=<%= u(dates[i]) %>"><%= h(modules[i]) %></a></td><td><%= h(idCles[i]) %></td><td><%= h(idCodeSystems[i]) %></td><td><%= h(dates[i]) %></td><td><%= h(alphas[i]) %></td><td><%= h(numeriques[i]) %></td><td><%= h(designations[i]) %></td></tr>
<% } %></table>
</body>
</html>
