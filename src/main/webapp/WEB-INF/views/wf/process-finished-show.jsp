<%@ page contentType="text/html;charset=UTF-8" %>
<%@ include file="/WEB-INF/views/wf/common.jspf" %>
<h3>已结束的流程</h3>
<table id="info"></table>
<script>
var info = ${processInfo}, labels = { processDefinitionName: '流程', name: '名称', businessKey: '业务主键', startUserId: '发起人', startTime: '开始时间', endTime: '结束时间', deleteReason: '删除原因' };
for (var k in labels) {
	var tr = document.getElementById('info').insertRow();
	tr.insertCell().textContent = labels[k];
	tr.insertCell().textContent = info[k] == null ? '' : info[k];
}
</script>
<%@ include file="/WEB-INF/views/wf/approvals.jspf" %>
