<%@ include file="/fxRoot/FR/user/user_upd_pwd.jsp" %>
