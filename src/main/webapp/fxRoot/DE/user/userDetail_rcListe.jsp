<%@ include file="/fxRoot/FR/user/userDetail_rcListe.jsp" %>
