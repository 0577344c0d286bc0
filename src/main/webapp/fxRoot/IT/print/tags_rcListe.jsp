<%@ include file="/fxRoot/FR/print/tags_rcListe.jsp" %>
