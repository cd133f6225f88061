/*
 * Records an audit entry for a workflow step of a business entity and lists a process instance's
 * entries ordered by auditTime, newest first. execute copies the instance id, task id and audit
 * comment from the entity, looks up the task to name the step, takes the business table name from
 * the entity class's @Table annotation and saves through baseDao.
 */
package bap.plugins.bpm.service;

import bap.plugins.bpm.domain.BaseWorkFlowEntity;
import bap.plugins.bpm.domain.ProcessApproval;

import java.util.List;

import javax.persistence.Table;

import org.activiti.engine.task.Task;
import org.springframework.stereotype.Service;

/**
 * 在办事宜审核意见
 * ProcessApprovalService.java
 *
 */
@Service
@SuppressWarnings("unchecked")
public class ProcessApprovalService extends BaseWorkFlowService{

	public void execute(BaseWorkFlowEntity entity){
		ProcessApproval approval = new ProcessApproval();
		approval.setProcessInstanceId(entity.getProcessInstanceId());
		approval.setTaskId(entity.getTaskId());
		Task task = getTask(entity.getTaskId());
		// When getTask returns null the entry is labelled 启动流程 and its audit result is set to --
		// instead of the entity's value.
		approval.setTaskName(task != null ? task.getName() : "启动流程");
		// The entity class must carry @Table, otherwise bt is null and reading its name throws.
		Table bt = entity.getClass().getAnnotation(Table.class);
		approval.setBusinessTable(bt.name().trim());
		approval.setAuditResult(task != null ? entity.getAuditResult() : "--");
		approval.setAuditComment(entity.getAuditComment());
		baseDao.save(approval);
	}
	
	public List<ProcessApproval> getProcessApprovals(String processInstanceId){
		return baseDao.findByHql("from ProcessApproval where processInstanceId=? order by auditTime desc",processInstanceId);
	}
}
