<%@ include file="/fxRoot/FR/code/typeCode_rc.jsp" %>
