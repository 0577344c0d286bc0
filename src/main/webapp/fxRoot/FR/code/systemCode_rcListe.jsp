<%@ page pageEncoding="UTF-8" import="brisaren.fx.code.client.bean.FXSystemCodeListViewBean,brisaren.framework.controller.FWAction" %><%@ include file="/fxRoot/FR/fxHeader.jspf" %><%
    FXSystemCodeListViewBean vb = (FXSystemCodeListViewBean) bean;
    String[] idCodes = vb.getIdCodes();
    String[] libelles = vb.getLibelles();
    String[] traductions = vb.getTraductions();
    String[] groups = vb.getGroups();
    String[] orders = vb.getOrders();
    // appelée par un sélecteur (colonneSelection): chaque ligne revient à l'action choisir de la page appelante
    FWAction customer = (FWAction) session.getAttribute("customerAction");
    String choisir = null;
    if ("yes".equals(request.getParameter("colonneSelection")) && (customer != null)) {
        choisir = customer.getApplicationPart() + "." + customer.getPackagePart() + "." + customer.getClassPart() + ".choisir";
    }
%>
<h1>Codes système</h1>
<table id="list">
<tr><th>Code</th><th>Libellé</th><th>Traduction</th><th>Groupe</th><th>Ordre</th></tr>
<% for (int i = 0; i < vb.getSize(); i++) { %><tr><td><a href="<%= fx %>fx.code.systemCode.afficher&selectedId=<%= u(idCodes[i]) %>"><%= h(idCodes[i]) %></a></td><td><%= h(libelles[i]) %></td><td><%= h(traductions[i]) %></td><td><%= h(groups[i]) %></td><td><%= h(orders[i]) %></td><td><a href="<%= fx %>fx.code.userCode.chercher&selectedId=<%= u(idCodes[i]) %>">Codes utilisateur</a></td><% if (choisir != null) { %><td><a class="choisir" href="<%= fx %><%= choisir %>&selectedIndex=<%= i %>">Choisir</a></td><% } %></tr>
<% } %></table>
</body>
</html>
