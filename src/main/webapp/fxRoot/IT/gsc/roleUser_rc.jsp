<%@ include file="/fxRoot/FR/gsc/roleUser_rc.jsp" %>
