<%@ include file="/fxRoot/FR/process/jadeStep_rc.jsp" %>
