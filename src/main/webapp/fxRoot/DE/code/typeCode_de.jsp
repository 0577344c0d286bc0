<%@ include file="/fxRoot/FR/code/typeCode_de.jsp" %>
