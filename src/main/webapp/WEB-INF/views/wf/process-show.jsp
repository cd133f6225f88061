<%@ page contentType="text/html;charset=UTF-8" %>
<%@ include file="/WEB-INF/views/wf/common.jspf" %>
<h3><c:out value="${processType}" /> / <c:out value="${processName}" /></h3>
<iframe src="${pageContext.request.contextPath}${url}" style="width:100%;height:400px;border:1px solid #ccc"></iframe>
<%@ include file="/WEB-INF/views/wf/approvals.jspf" %>
