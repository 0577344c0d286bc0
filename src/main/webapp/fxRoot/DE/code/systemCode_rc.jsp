<%@ include file="/fxRoot/FR/code/systemCode_rc.jsp" %>
