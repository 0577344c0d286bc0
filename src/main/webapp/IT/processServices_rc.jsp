<%@ include file="/FR/processServices_rc.jsp" %>
