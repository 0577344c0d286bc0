<%@ include file="/fxRoot/FR/homePage.jsp" %>
