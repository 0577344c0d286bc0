<%@ include file="/fxRoot/FR/user/group_rc.jsp" %>
