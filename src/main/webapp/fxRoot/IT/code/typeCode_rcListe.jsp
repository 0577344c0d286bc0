<%@ include file="/fxRoot/FR/code/typeCode_rcListe.jsp" %>
