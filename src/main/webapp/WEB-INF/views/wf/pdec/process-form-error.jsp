<%@ page contentType="text/html;charset=UTF-8" %>
<%@ include file="/WEB-INF/views/wf/common.jspf" %>
<h3>当前节点没有配置表单页面</h3>
<p>请在 <a href="${pageContext.request.contextPath}/wf/pdec/list">流程节点配置</a> 中为该节点设置页面地址。</p>
