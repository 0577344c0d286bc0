<%@ include file="/fxRoot/FR/gsc/attribution_de.jsp" %>
