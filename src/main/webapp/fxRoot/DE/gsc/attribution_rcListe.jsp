<%@ include file="/fxRoot/FR/gsc/attribution_rcListe.jsp" %>
