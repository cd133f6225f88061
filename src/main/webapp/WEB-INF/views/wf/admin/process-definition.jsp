<%@ page contentType="text/html;charset=UTF-8" %>
<%@ include file="/WEB-INF/views/wf/common.jspf" %>
<h3>流程定义</h3>
<script>
wfList('rest/${rm}/process/definition', 'processDefinitionName', ['', '流程分类', '流程名称', 'KEY', '版本', ''], function (r) {
	return [check(r.deployment.id), r.deployment.name, r.process.name, r.process.key, r.process.version, a('wf/showProcessDefinitionImgPage/' + r.process.id, '流程图')];
});
document.body.append(btn('删除选中的部署', function () { deleteChecked('rest/wf'); }));
</script>
