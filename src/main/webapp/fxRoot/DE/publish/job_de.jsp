<%@ include file="/fxRoot/FR/publish/job_de.jsp" %>
