<%@ page contentType="text/xml; charset=UTF-8" pageEncoding="UTF-8" import="brisaren.framework.bean.FWViewBeanInterface,brisaren.jade.serialization.JavaObjectSerializer" %><%
    // Answer of an AJAX action on one entity: message and the view bean serialised in hexadecimal (sent back as the
    // "viewBean" parameter of the next AJAX action).
    FWViewBeanInterface viewBean = (FWViewBeanInterface) request.getAttribute("viewBean");
    String message = viewBean.getMessage() == null ? "" : viewBean.getMessage();
%><?xml version="1.0" encoding="UTF-8"?>
<ajax>
    <msgType><%= viewBean.getMsgType() %></msgType>
    <message><![CDATA[<%= message.replace("]]>", "]]]]><![CDATA[>") %>]]></message>
    <viewBean><%= JavaObjectSerializer.convertObjectToHexa(viewBean) %></viewBean>
</ajax>
