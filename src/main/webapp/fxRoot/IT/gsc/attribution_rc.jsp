<%@ include file="/fxRoot/FR/gsc/attribution_rc.jsp" %>
