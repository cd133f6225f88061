<%@ page contentType="text/html;charset=UTF-8" %>
<%@ include file="/WEB-INF/views/wf/common.jspf" %>
<h3>流程定义图</h3>
<img src="${pageContext.request.contextPath}/wf/showProcessDefinitionImg/${processDefinitionId}" alt="流程定义图">
