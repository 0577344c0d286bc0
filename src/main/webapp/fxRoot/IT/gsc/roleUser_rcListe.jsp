<%@ include file="/fxRoot/FR/gsc/roleUser_rcListe.jsp" %>
