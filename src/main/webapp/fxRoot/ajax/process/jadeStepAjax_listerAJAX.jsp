<%@ page pageEncoding="UTF-8" import="brisaren.framework.bean.FWAJAXFindInterface,brisaren.jade.persistence.model.JadeAbstractModel,ch.brisaren.jade.process.business.models.entity.EntiteStep,ch.brisaren.jade.process.business.models.entity.SimpleEntity" %><%
    // Lignes d'une liste AJAX du moteur de processus (incluse par /jade/ajax/templateAjax_listerAJAX.jsp).
    Object[] rows = ((FWAJAXFindInterface) request.getAttribute("viewBean")).getSearchModel().getSearchResults();
    for (int i = 0; (rows != null) && (i < rows.length); i++) {
        SimpleEntity e = ((EntiteStep) rows[i]).getSimpleEntite();
%><div class="row" data-id="<%= ((JadeAbstractModel) rows[i]).getId() %>"><%= (e.getIdRef() + " - " + e.getDescription() + " - " + e.getValue1() + " - " + e.getCsEtat() + " - " + ((EntiteStep) rows[i]).getSimpleStep().getKeyStep()).replace("<", "&lt;") %></div>
<% } %>