<%@ include file="/fxRoot/FR/gsc/roleGroup_de.jsp" %>
