<%@ include file="/fxRoot/FR/user/user_rc.jsp" %>
