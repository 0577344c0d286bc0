<%@ include file="/fxRoot/FR/code/userCode_rc.jsp" %>
