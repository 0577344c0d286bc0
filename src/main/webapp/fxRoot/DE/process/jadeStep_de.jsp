<%@ include file="/fxRoot/FR/process/jadeStep_de.jsp" %>
