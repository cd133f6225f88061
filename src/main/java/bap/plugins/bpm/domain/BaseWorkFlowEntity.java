/*
 * Gives workflow-backed entities a shared process-instance link stored in a PROC_INST_ID_ column
 * of each subclass's own table, since a mapped superclass has no table of its own. The task id,
 * audit result and audit comment are transient, so they live only on the in-memory object and are
 * lost when it is reloaded.
 */
package bap.plugins.bpm.domain;

import bap.core.annotation.Description;
import bap.core.domain.IdEntity;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;
import javax.persistence.Transient;

/**
 * 流程业务实体基类：业务模块的实体继承它
 * BaseWorkFlowEntity.java
 *
 */
@MappedSuperclass
public abstract class BaseWorkFlowEntity extends IdEntity {

	/**
	 * Limited to 64 characters by the column definition.
	 */
	@Description("流程实例主键")
	@Column(name = "PROC_INST_ID_", length = 64)
	protected String processInstanceId;

	@Description("当前任务主键")
	@Transient
	protected String taskId;

	@Description("审核结果")
	@Transient
	protected String auditResult;

	@Description("审核意见")
	@Transient
	protected String auditComment;

	public String getProcessInstanceId() {
		return processInstanceId;
	}

	public void setProcessInstanceId(String processInstanceId) {
		this.processInstanceId = processInstanceId;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getAuditResult() {
		return auditResult;
	}

	public void setAuditResult(String auditResult) {
		this.auditResult = auditResult;
	}

	public String getAuditComment() {
		return auditComment;
	}

	public void setAuditComment(String auditComment) {
		this.auditComment = auditComment;
	}
}
