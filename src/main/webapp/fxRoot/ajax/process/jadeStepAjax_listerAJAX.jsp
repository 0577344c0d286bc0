<%@ page pageEncoding="UTF-8" import="brisaren.framework.bean.FWAJAXFindInterface,brisaren.jade.persistence.model.JadeAbstractModel" %><%
    // Lignes d'une liste AJAX du moteur de processus (incluse par /jade/ajax/templateAjax_listerAJAX.jsp).
    Object[] rows = ((FWAJAXFindInterface) request.getAttribute("viewBean")).getSearchModel().getSearchResults();
    for (int i = 0; (rows != null) && (i < rows.length); i++) {
%><div class="row" data-id="<%= ((JadeAbstractModel) rows[i]).getId() %>"><%= String.valueOf(rows[i]).replace("<", "&lt;") %></div>
<% } %>