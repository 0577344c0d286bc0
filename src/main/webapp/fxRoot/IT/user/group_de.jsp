<%@ include file="/fxRoot/FR/user/group_de.jsp" %>
