<%@ include file="/fxRoot/FR/user/user_de.jsp" %>
