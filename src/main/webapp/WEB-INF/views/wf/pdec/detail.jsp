<%@ page contentType="text/html;charset=UTF-8" %>
<%@ include file="/WEB-INF/views/wf/common.jspf" %>
<h3>流程节点配置</h3>
<%@ include file="/WEB-INF/views/wf/pdec/form.jspf" %>
<script>pdecForm([]);</script>
