<%@ include file="/fxRoot/FR/print/templates_rcListe.jsp" %>
