<%@ page contentType="text/html;charset=UTF-8" %>
<%@ include file="/WEB-INF/views/wf/common.jspf" %>
<h3>我的任务</h3>
<script>
wfList('rest/${rm}/task/list', 'processDefinitionName', ['流程', '任务', '发起人', '发起时间', '任务时间', ''], function (r) {
	return [r.processInstance.processDefinitionName, r.task.name, r.startUserId, r.createTime, r.taskCreateTime, a('wf/process/show/' + r.task.processDefinitionId + '/' + r.task.id, '办理')];
});
</script>
