<%@ include file="/fxRoot/FR/code/systemCode_rcListe.jsp" %>
