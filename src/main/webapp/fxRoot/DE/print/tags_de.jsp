<%@ include file="/fxRoot/FR/print/tags_de.jsp" %>
