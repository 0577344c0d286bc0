<%@ include file="/fxRoot/FR/user/userDetail_rc.jsp" %>
