<%@ page contentType="text/plain; charset=UTF-8" pageEncoding="UTF-8" %><%
    // AJAX error: status 500 and the exception text (FWDefaultServletAction puts it under "exception").
    response.setStatus(500);
    Object exception = request.getAttribute("exception");
    Object viewBean = request.getAttribute("viewBean");
    if (exception != null) {
        out.print(exception.toString());
    } else if (viewBean instanceof brisaren.framework.bean.FWViewBeanInterface) {
        out.print(((brisaren.framework.bean.FWViewBeanInterface) viewBean).getMessage());
    }
%>
