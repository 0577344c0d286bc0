<%@ include file="/fxRoot/FR/process/jadeProcessListAjax_rcListe.jsp" %>
