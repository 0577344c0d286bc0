<%@ include file="/fxRoot/FR/publish/job_rcListe.jsp" %>
