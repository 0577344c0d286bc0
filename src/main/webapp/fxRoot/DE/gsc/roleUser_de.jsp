<%@ include file="/fxRoot/FR/gsc/roleUser_de.jsp" %>
