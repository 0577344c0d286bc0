<%@ include file="/FR/changePassword_de.jsp" %>
