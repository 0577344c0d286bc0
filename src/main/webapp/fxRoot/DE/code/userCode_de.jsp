<%@ include file="/fxRoot/FR/code/userCode_de.jsp" %>
