/*
 * Gives subclasses the Activiti engine services and a DAO through Spring injection, plus lookups
 * shared by the workflow plugin. Queries for tasks, running instances, definitions and deployments
 * give null on no match. Instance info, business keys and instance diagrams go through the history
 * service, so ended instances are still found. Task candidates are expanded from identity links to
 * user records, whose display names are built family name first and fall back to the user id.
 * Diagrams are drawn from a definition's BPMN model and written as PNG to the caller's stream,
 * with active nodes highlighted only while the instance runs.
 */
package bap.plugins.bpm.service;

import bap.core.dao.BaseDao;
import bap.util.StringUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.activiti.bpmn.model.FlowElement;
import org.activiti.bpmn.model.FlowNode;
import org.activiti.engine.HistoryService;
import org.activiti.engine.IdentityService;
import org.activiti.engine.RepositoryService;
import org.activiti.engine.RuntimeService;
import org.activiti.engine.TaskService;
import org.activiti.engine.history.HistoricProcessInstance;
import org.activiti.engine.identity.User;
import org.activiti.engine.repository.Deployment;
import org.activiti.engine.repository.ProcessDefinition;
import org.activiti.engine.runtime.ProcessInstance;
import org.activiti.engine.task.IdentityLink;
import org.activiti.engine.task.Task;
import org.activiti.image.impl.DefaultProcessDiagramGenerator;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.StreamUtils;

/**
 * 流程业务基类：引擎服务与公用的流程查询
 * BaseWorkFlowService.java
 *
 */
public abstract class BaseWorkFlowService {

	@Autowired
	protected RepositoryService repositoryService;

	@Autowired
	protected RuntimeService runtimeService;

	@Autowired
	protected TaskService taskService;

	@Autowired
	protected HistoryService historyService;

	@Autowired
	protected IdentityService identityService;

	@Autowired
	protected BaseDao baseDao;

	/**
	 * 解析查询条件：JSON 对象 {属性:值}，为空时返回空Map
	 * @param searchCondition
	 * @return
	 */
	public Map<String, String> getSearchCondition(String searchCondition) {
		Map<String, String> map = new HashMap<String, String>();
		if (StringUtil.isNotBlank(searchCondition)) {
			// A blank or null string gives an empty map. Anything else must be a JSON object, or
			// this constructor throws JSONException.
			JSONObject jsonObject = new JSONObject(searchCondition);
			for (String key : jsonObject.keySet()) {
				// optString turns every value into text, so {"a":1,"b":null} maps a to "1" and b
				// to "".
				map.put(key, jsonObject.optString(key));
			}
		}
		return map;
	}

	/**
	 * 获取任务，不存在(如启动时的 -1)返回null
	 */
	public Task getTask(String taskId) {
		// A blank id skips the query and gives null. A non-blank unknown id such as "-1" reaches
		// the query, which also gives null.
		return StringUtil.isBlank(taskId) ? null : taskService.createTaskQuery().taskId(taskId).singleResult();
	}

	public ProcessInstance getProcessInstance(String processInstanceId) {
		// Runtime queries see only running instances, so an ended instance gives null here; the
		// history lookups below cover those.
		return runtimeService.createProcessInstanceQuery().processInstanceId(processInstanceId).singleResult();
	}

	public ProcessDefinition getProcessDefinition(String processDefinitionId) {
		return repositoryService.createProcessDefinitionQuery().processDefinitionId(processDefinitionId).singleResult();
	}

	public Deployment getDeployment(String deploymentId) {
		return repositoryService.createDeploymentQuery().deploymentId(deploymentId).singleResult();
	}

	public List<Task> getTaskListByProcessInstance(String processInstanceId) {
		return taskService.createTaskQuery().processInstanceId(processInstanceId).list();
	}

	/**
	 * 获取任务的办理人、候选人及候选组成员
	 * @param taskId
	 * @return
	 */
	public List<User> getTaskCandidate(String taskId) {
		List<User> users = new ArrayList<User>();
		// Each link names either a user or a group. A user link with no identity record still
		// yields a new, unsaved User that holds only the id, so its name falls back to that id.
		// The same person can appear more than once, for example as assignee and again as a group
		// member.
		for (IdentityLink link : taskService.getIdentityLinksForTask(taskId)) {
			if (link.getUserId() != null) {
				User user = identityService.createUserQuery().userId(link.getUserId()).singleResult();
				users.add(user != null ? user : identityService.newUser(link.getUserId()));
			} else if (link.getGroupId() != null) {
				users.addAll(identityService.createUserQuery().memberOfGroup(link.getGroupId()).list());
			}
		}
		return users;
	}

	/**
	 * 用户姓名，以逗号分隔
	 */
	public String getUsers(Set<User> users) {
		// The LinkedHashSet keeps first-seen order and drops repeated names: users named 张三, 李四,
		// 张三 give "张三,李四", and an empty set gives "".
		Set<String> names = new LinkedHashSet<String>();
		for (User user : users) {
			names.add(getUserName(user));
		}
		return String.join(",", names);
	}

	/**
	 * 用户姓名，没有姓名时为用户主键
	 */
	public String getStaffName(String userId) {
		// A blank or unknown id is returned unchanged in place of a name.
		User user = StringUtil.isBlank(userId) ? null : identityService.createUserQuery().userId(userId).singleResult();
		return user != null ? getUserName(user) : userId;
	}

	private String getUserName(User user) {
		// The family name comes first with no separator, and null parts count as "": last name 张
		// and first name 三 give "张三". When both are empty or null, the user id is used.
		String name = StringUtil.defaultString(user.getLastName()) + StringUtil.defaultString(user.getFirstName());
		return StringUtil.isBlank(name) ? user.getId() : name;
	}

	/**
	 * 获取流程定义主流程的节点(事件、任务、网关等，不含连线)
	 */
	public List<FlowElement> getFlowElements(String processDefinitionId) {
		List<FlowElement> flowElements = new ArrayList<FlowElement>();
		// Only top-level elements of the main process are scanned. Sequence flows are not
		// FlowNodes and are dropped, and elements nested inside a sub-process are not visited.
		for (FlowElement flowElement : repositoryService.getBpmnModel(processDefinitionId).getMainProcess().getFlowElements()) {
			if (flowElement instanceof FlowNode) {
				flowElements.add(flowElement);
			}
		}
		return flowElements;
	}

	public String getBusinessKeyByProcessInstanceId(String processInstanceId) {
		// If no historic instance has this id, the lookup gives null and this line throws
		// NullPointerException.
		return getHistoricProcessInstance(processInstanceId).getBusinessKey();
	}

	/**
	 * 获取流程实例信息(含已结束的)，businessKey 为空时为 ""
	 */
	public JSONObject getProcessInfoByProcessInstanceId(String processInstanceId) {
		HistoricProcessInstance instance = getHistoricProcessInstance(processInstanceId);
		// The JSONObject bean constructor copies the instance's getter values and leaves out
		// nulls. businessKey is therefore put afterwards so it is always present, as "" when
		// unset.
		JSONObject jsonObject = new JSONObject(instance);
		jsonObject.put("businessKey", StringUtil.defaultString(instance.getBusinessKey()));
		return jsonObject;
	}

	private HistoricProcessInstance getHistoricProcessInstance(String processInstanceId) {
		// History covers running and ended instances alike.
		return historyService.createHistoricProcessInstanceQuery().processInstanceId(processInstanceId).singleResult();
	}

	/**
	 * 流程定义图(PNG)
	 */
	public void getFlowImgByDefinitionId(String processDefinitionId, OutputStream out) throws Exception {
		writeFlowImg(processDefinitionId, Collections.<String>emptyList(), out);
	}

	/**
	 * 流程实例图(PNG)，高亮当前节点
	 */
	public void getFlowImgByInstanceId(String processInstanceId, OutputStream out) throws Exception {
		HistoricProcessInstance instance = getHistoricProcessInstance(processInstanceId);
		// An ended instance has no active activities to ask the runtime for, so it is drawn with
		// no highlight.
		List<String> activityIds = instance.getEndTime() == null ? runtimeService.getActiveActivityIds(processInstanceId) : Collections.<String>emptyList();
		writeFlowImg(instance.getProcessDefinitionId(), activityIds, out);
	}

	private void writeFlowImg(String processDefinitionId, List<String> highLightedActivities, OutputStream out) throws Exception {
		// try-with-resources closes only the generated image stream; the caller's stream stays
		// open.
		try (InputStream in = new DefaultProcessDiagramGenerator().generateDiagram(repositoryService.getBpmnModel(processDefinitionId), "png", highLightedActivities)) {
			StreamUtils.copy(in, out);
		}
	}

	/**
	 * 签收任务
	 */
	public String claim(String taskId, String userId) {
		// The engine throws if the task does not exist or is already claimed by someone else, so
		// the success reply is built only after the claim went through.
		taskService.claim(taskId, userId);
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("code", "0");
		jsonObject.put("msg", "签收成功");
		return jsonObject.toString();
	}

	/**
	 * 完成任务
	 */
	public void complete(String taskId, Map<String, Object> variables) {
		// Completing the task moves the process on to its next node, with the given variables set.
		taskService.complete(taskId, variables);
	}

	public void deleteProcessInstance(String processInstanceId, String deleteReason) {
		// Removes a running instance; the reason is kept in its history.
		runtimeService.deleteProcessInstance(processInstanceId, deleteReason);
	}
}
