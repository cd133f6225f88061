<%@ page contentType="text/html;charset=UTF-8" %>
<%@ include file="/WEB-INF/views/wf/common.jspf" %>
<h3>发起流程</h3>
<script>
wfList('rest/${rm}/process/list', 'processDefinitionName', ['流程分类', '流程名称', '版本', ''], function (r) {
	return [r.deployment.name, r.process.name, r.process.version, a('wf/process/show/' + r.process.id + '/-1', '发起')];
});
</script>
