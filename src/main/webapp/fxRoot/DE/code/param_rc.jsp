<%@ include file="/fxRoot/FR/code/param_rc.jsp" %>
