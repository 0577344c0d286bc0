<%@ include file="/fxRoot/FR/print/tags_rc.jsp" %>
