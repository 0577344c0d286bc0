<%@ include file="/fxRoot/FR/gsc/role_de.jsp" %>
