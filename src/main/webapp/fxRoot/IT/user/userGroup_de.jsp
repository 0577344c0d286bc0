<%@ include file="/fxRoot/FR/user/userGroup_de.jsp" %>
