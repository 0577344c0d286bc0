<%@ include file="/fxRoot/FR/user/userDetail_de.jsp" %>
