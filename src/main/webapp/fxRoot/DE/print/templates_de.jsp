<%@ include file="/fxRoot/FR/print/templates_de.jsp" %>
