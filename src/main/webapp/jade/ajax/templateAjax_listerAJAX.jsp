<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %><%
    // Answer of an AJAX list: paging information, then the application's list page (destination_ajax).
    String destination = (String) request.getAttribute("destination_ajax");
%><div class="ajaxList" data-has-more="<%= request.getAttribute("hasMoreElement_ajax") %>" data-query-size="<%= request.getAttribute("querySize_ajax") %>" data-current-id="<%= request.getAttribute("currentIdEntity_ajax") %>">
<% if ((destination != null) && (application.getResource(destination) != null)) { %><jsp:include page="<%= destination %>"/><% } %>
</div>
