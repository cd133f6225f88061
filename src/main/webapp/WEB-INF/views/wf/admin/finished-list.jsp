<%@ include file="/WEB-INF/views/wf/me/finished-list.jsp" %>
