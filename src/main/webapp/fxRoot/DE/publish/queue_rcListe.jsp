<%@ include file="/fxRoot/FR/publish/queue_rcListe.jsp" %>
