<%@ include file="/WEB-INF/views/wf/me/running-list.jsp" %>
