<%@ include file="/fxRoot/FR/gsc/roleGroup_rcListe.jsp" %>
