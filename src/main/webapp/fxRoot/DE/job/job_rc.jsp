<%@ include file="/fxRoot/FR/job/job_rc.jsp" %>
