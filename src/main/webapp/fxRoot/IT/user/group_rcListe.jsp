<%@ include file="/fxRoot/FR/user/group_rcListe.jsp" %>
