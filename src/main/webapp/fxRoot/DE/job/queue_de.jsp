<%@ include file="/fxRoot/FR/job/queue_de.jsp" %>
