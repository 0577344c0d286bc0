<%@ page pageEncoding="UTF-8" import="brisaren.fx.vb.process.FXJadeStepViewBean" %><%@ include file="/fxRoot/FR/fxHeader.jspf" %><%
    FXJadeStepViewBean vb = (FXJadeStepViewBean) bean;
%>
<h1>Processus <%= h(vb.getKeyProcess()) %></h1>
<p>Exécution: <span id="idExecutionProcess"><%= h(vb.getIdExecutionProcess()) %></span> - Etape: <%= h(vb.getProcessStep().getSimpleStep().getKeyStep()) %> (<%= h(vb.getProcessStep().getSimpleStep().getCsState()) %>)</p>
<p><a href="<%= fx %>fx.process.jadeStepAjax.listerAJAX&searchModel.forIdExecuteProcess=<%= u(vb.getIdExecutionProcess()) %>">Entités</a></p>
</body>
</html>
