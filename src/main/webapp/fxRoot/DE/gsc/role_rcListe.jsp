<%@ include file="/fxRoot/FR/gsc/role_rcListe.jsp" %>
