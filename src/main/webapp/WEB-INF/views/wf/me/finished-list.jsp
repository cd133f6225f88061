<%@ page contentType="text/html;charset=UTF-8" %>
<%@ include file="/WEB-INF/views/wf/common.jspf" %>
<%-- 我的/全部(admin)已结束的流程, 类型取自页面地址的最后一段 --%>
<script>
var type = location.pathname.split('/').pop();
document.write('<h3>' + (type == 'admin' ? '全部' : '我的') + '已结束的流程</h3>');
wfList('rest/${rm}/process/instance/finished/list/' + type, 'name', ['流程', '名称', '发起人', '开始时间', '结束时间', ''], function (r) {
	return [r.processDefinitionName, r.name, r.startUserId, r.startTime, r.endTime, a('wf/process/finished/show/' + r.id, '查看')];
});
</script>
