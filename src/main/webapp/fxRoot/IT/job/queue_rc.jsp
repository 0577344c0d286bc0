<%@ include file="/fxRoot/FR/job/queue_rc.jsp" %>
