<%@ include file="/fxRoot/FR/publish/queue_rc.jsp" %>
