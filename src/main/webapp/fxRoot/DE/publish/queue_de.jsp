<%@ include file="/fxRoot/FR/publish/queue_de.jsp" %>
