/*
 * Maps one stored audit record to the act_hi_approval table, linking a process instance and a task
 * by id and keeping the task name, business table, result, comment and time. Unlike the transient
 * audit fields of the workflow base class, every field here is a persisted column.
 */
package bap.plugins.bpm.domain;

import bap.core.annotation.Description;
import bap.core.domain.IdEntity;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * 流程审核意见
 * ProcessApproval.java
 *
 */
@Entity
@Description("流程审核意见")
@Table(name = "act_hi_approval")
public class ProcessApproval extends IdEntity {

	/**
	 * Uses the same column name and length as the base class's instance id, so a value from either
	 * fits the other.
	 */
	@Description("流程实例主键")
	@Column(name = "PROC_INST_ID_", length = 64)
	private String processInstanceId;

	@Description("任务主键")
	@Column(name = "TASK_ID_", length = 64)
	private String taskId;

	@Description("任务名称")
	@Column(name = "TASK_NAME_", length = 255)
	private String taskName;

	@Description("业务表")
	@Column(name = "BT_", length = 100)
	private String businessTable;

	@Description("审核结果")
	@Column(name = "RESULT_", length = 100)
	private String auditResult;

	/**
	 * Comment text is capped at 2000 characters by the column, far more than the 100 allowed for
	 * the result.
	 */
	@Description("审核意见")
	@Column(name = "COMMENT_", length = 2000)
	private String auditComment;

	/**
	 * Set to the moment the object is constructed, and since there is no setter, callers can only
	 * read it.
	 */
	@Description("审核时间")
	@Column(name = "TIME_")
	private Date auditTime = new Date();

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

	public String getTaskName() {
		return taskName;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public String getBusinessTable() {
		return businessTable;
	}

	public void setBusinessTable(String businessTable) {
		this.businessTable = businessTable;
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

	public Date getAuditTime() {
		return auditTime;
	}
}
