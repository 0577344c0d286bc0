<%@ include file="/fxRoot/FR/gsc/role_rc.jsp" %>
