<%@ include file="/fxRoot/FR/gsc/roleGroup_rc.jsp" %>
