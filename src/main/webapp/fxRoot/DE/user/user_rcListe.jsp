<%@ include file="/fxRoot/FR/user/user_rcListe.jsp" %>
