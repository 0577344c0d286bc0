<%@ include file="/fxRoot/FR/errorPage.jsp" %>
