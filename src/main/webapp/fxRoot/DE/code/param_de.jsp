<%@ include file="/fxRoot/FR/code/param_de.jsp" %>
