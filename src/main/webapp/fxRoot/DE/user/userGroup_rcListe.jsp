<%@ include file="/fxRoot/FR/user/userGroup_rcListe.jsp" %>
