<%@ include file="/fxRoot/FR/publish/job_rc.jsp" %>
