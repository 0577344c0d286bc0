<%@ include file="/fxRoot/FR/job/queue_rcListe.jsp" %>
