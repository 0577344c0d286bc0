<%@ include file="/fxRoot/FR/job/job_de.jsp" %>
