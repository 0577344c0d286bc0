<%@ include file="/fxRoot/FR/code/userCode_rcListe.jsp" %>
