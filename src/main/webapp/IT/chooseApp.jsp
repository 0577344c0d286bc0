<%@ include file="/FR/chooseApp.jsp" %>
