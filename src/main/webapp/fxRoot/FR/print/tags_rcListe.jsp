<%@ page pageEncoding="UTF-8" import="brisaren.fx.vb.print.FXTagsListViewBean,ch.brisaren.fx.business.service.templates.FXTemplateTag" %><%@ include file="/fxRoot/FR/fxHeader.jspf" %><%
    FXTemplateTag[] tags = ((FXTagsListViewBean) bean).getTags();
%>
<h1>Tags</h1>
<table id="list">
<tr><th>Tag</th></tr>
<% for (int i = 0; (tags != null) && (i < tags.length); i++) { %><tr><td><a href="<%= fx %>fx.print.tags.afficher&selectedId=<%= u(tags[i].getId()) %>"><%= h(tags[i].getLabel()) %></a></td></tr>
<% } %></table>
</body>
</html>
