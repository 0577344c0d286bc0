<%@ include file="/fxRoot/FR/code/param_rcListe.jsp" %>
