<%@ page contentType="text/html;charset=UTF-8" %>
<%@ include file="/WEB-INF/views/wf/common.jspf" %>
<%-- 我的/全部(admin)运行中的流程, 类型取自页面地址的最后一段 --%>
<script>
var type = location.pathname.split('/').pop();
document.write('<h3>' + (type == 'admin' ? '全部' : '我的') + '运行中的流程</h3>');
wfList('rest/${rm}/process/instance/running/list/' + type, 'name', ['流程', '名称', '发起人', '发起时间', '当前任务', '办理人', ''], function (r) {
	var ops = [a('wf/showProcessImg/' + r.id, '流程图')];
	if (r.flag != 'hide') {
		ops.push(' ', btn('删除', function () {
			var reason = prompt('删除原因');
			if (reason) {
				ajax('GET', 'rest/wf/process/instance/delete?processInstanceId=' + r.id + '&deleteReason=' + encodeURIComponent(reason), null, wfList.reload);
			}
		}));
	}
	return [r.processDefinitionName, r.name, r.startUserId, r.startTime, r.taskName, r.taskAssignee, ops];
});
</script>
