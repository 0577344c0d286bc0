<%@ include file="/fxRoot/FR/code/systemCode_de.jsp" %>
