<%@ include file="/fxRoot/FR/user/userGroup_rc.jsp" %>
