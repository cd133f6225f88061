<%@ page contentType="text/html;charset=UTF-8" %>
<%@ include file="/WEB-INF/views/wf/common.jspf" %>
<h3>流程节点配置</h3>
<form>${requestAttributeHtml}</form>
<script>
wfList('rest/${rm}', 'processDefinitionName', ['', '流程分类', '流程名称', '节点', '页面地址', 'APP页面地址', ''], function (r) {
	return [check(r.id), r.processType, r.processDefinitionName, r.flowElementName || r.flowElementId, r.flowElementPageUrl, r.flowElementAppPageUrl,
			[a('${rm}/detail/' + r.id, '查看'), ' ', a('${rm}/update/' + r.id, '修改')]];
});
document.body.append(a('${rm}/add', '新增'), ' ', btn('删除选中', function () { deleteChecked('rest/${rm}'); }));
</script>
