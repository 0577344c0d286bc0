<%@ include file="/fxRoot/FR/print/templates_rc.jsp" %>
