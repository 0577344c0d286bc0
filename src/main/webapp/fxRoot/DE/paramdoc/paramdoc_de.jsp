<%@ include file="/fxRoot/FR/paramdoc/paramdoc_de.jsp" %>
