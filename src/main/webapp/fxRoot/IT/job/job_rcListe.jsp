<%@ include file="/fxRoot/FR/job/job_rcListe.jsp" %>
