/*
 * Reads process definitions, tasks and process instances through the Activiti services inherited
 * from BaseWorkFlowService and turns one page of results into JSON rows for list views; one write
 * method deletes deployments. Each list method follows the same path: parse
 * page.getSearchCondition into a map, build a query with an optional name LIKE filter, store the
 * count in page.total, and only when it is positive fetch the slice for page.page and
 * page.pageSize and put one JSONObject per row into page.data. The 2JSON variants run the matching
 * method and return page.toJSONString(). The login name from AuthInfoUtil scopes task and
 * non-admin instance queries and sets the hide flag.
 */
package bap.plugins.bpm.service;

import bap.core.formbean.Page;
import bap.pp.util.AuthInfoUtil;
import bap.util.DateUtil;
import bap.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.activiti.engine.history.HistoricProcessInstance;
import org.activiti.engine.history.HistoricProcessInstanceQuery;
import org.activiti.engine.identity.User;
import org.activiti.engine.repository.Deployment;
import org.activiti.engine.repository.ProcessDefinition;
import org.activiti.engine.repository.ProcessDefinitionQuery;
import org.activiti.engine.runtime.ProcessInstance;
import org.activiti.engine.runtime.ProcessInstanceQuery;
import org.activiti.engine.task.Task;
import org.activiti.engine.task.TaskQuery;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 流程相关业务
 * ActivitiService.java
 *
 */
@Service
public class ActivitiService extends BaseWorkFlowService{

	/**
	 * 获取流程定义列表：最新版本
	 * @param page
	 * @return
	 *
	 */
	@Transactional(readOnly = true)
	public Page getProcessDefinitionList(Page page){
		// Only the processDefinitionName entry is read; a null or empty value skips the name
		// filter.
		Map<String, String> searchCondition = getSearchCondition(page.getSearchCondition());
		
		ProcessDefinitionQuery query = null;
		if(StringUtils.isEmpty(searchCondition.get("processDefinitionName"))){
			// latestVersion keeps only the highest version of each key, so older deployed versions
			// are not listed.
			query = repositoryService.createProcessDefinitionQuery().latestVersion().orderByDeploymentId().desc();
		}else{
			// The text is wrapped in % on both sides so it matches anywhere in the name;
			// whitespace-only text still counts as a filter because isEmpty does not trim.
			query = repositoryService.createProcessDefinitionQuery().processDefinitionNameLike("%"+searchCondition.get("processDefinitionName")+"%").latestVersion().orderByDeploymentId().desc();
		}
		
		// The count runs before paging, so page.total covers every match, not just the slice; when
		// it is zero page.data is left as it came in.
		page.total = (int)query.count();
		if(page.total > 0){
			List<Object> objects = new ArrayList<Object>();
			// Offset is (page - 1) * pageSize, e.g. page 3 with pageSize 10 skips 20 rows and
			// returns rows 21 to 30; page.page must be at least 1 or the offset goes negative.
			List<ProcessDefinition> processDefinitions = query.listPage((page.page - 1) * page.pageSize, page.pageSize);
			for (ProcessDefinition pd : processDefinitions) {
				JSONObject jsonObject = new JSONObject();
				
				String deploymentId = pd.getDeploymentId();
				// One extra deployment query per definition, so the row can carry the deployment
				// record next to the definition.
				Deployment deployment = repositoryService.createDeploymentQuery().deploymentId(deploymentId).singleResult();
				// The bean constructor of JSONObject copies the engine object's public getters, so
				// the JSON field names follow the Activiti interfaces.
				jsonObject.put("process",new JSONObject(pd));
				jsonObject.put("deployment",new JSONObject(deployment));
				objects.add(jsonObject);
			}
			page.data = objects;
		}
		
		return page;
	}
	
	@Transactional(readOnly = true)
	public String getProcessDefinitionList2JSON(Page page){
		return getProcessDefinitionList(page).toJSONString();
	}
	
	@Transactional(readOnly = true)
	public Page getTaskList(Page page){
		Map<String, String> searchCondition = getSearchCondition(page.getSearchCondition());
		// Only tasks the logged-in user is assigned to or is a candidate for; unlike the instance
		// lists there is no admin branch.
		TaskQuery query = taskService.createTaskQuery().taskCandidateOrAssigned(AuthInfoUtil.getLoginName());
		// A blank name is ignored here because isNotBlank trims, unlike the isEmpty check in the
		// definition lists.
		if(StringUtil.isNotBlank(searchCondition.get("processDefinitionName"))){
			query = query.processDefinitionNameLike("%"+searchCondition.get("processDefinitionName")+"%");
		}
		// active excludes suspended tasks; rows come in descending task id order.
		query = query.active().orderByTaskId().desc();
		
		page.total = (int)query.count();
		
		if(page.total > 0){
			List<Object> objects = new ArrayList<Object>();
			List<Task> tasks = query.listPage((page.page - 1) * page.pageSize, page.pageSize);
			for (Task task : tasks) {
				Date date = task.getCreateTime();
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("task",new JSONObject(task));
				// Two times are exposed: taskCreateTime is when the task was created, createTime
				// below is when its process instance started.
				jsonObject.put("taskCreateTime", DateUtil.format(date, "yyyy-MM-dd HH:mm:ss"));
				ProcessInstance instance = getProcessInstance(task.getProcessInstanceId());
				jsonObject.put("createTime", DateUtil.format(instance.getStartTime(), "yyyy-MM-dd HH:mm:ss"));
				jsonObject.put("processInstance",new JSONObject(instance));
				// Holds the display name getStaffName returns for the starter's login rather than
				// the raw login.
				jsonObject.put("startUserId", getStaffName(instance.getStartUserId()));
				objects.add(jsonObject);
			}
			page.data = objects;
		}
		
		return page;
	}
	
	@Transactional(readOnly = true)
	public String getTaskList2JSON(Page page){
		return getTaskList(page).toJSONString();
	}
	
	/**
	 * 获取流程定义列表
	 * @param page
	 * @return
	 *
	 */
	@Transactional(readOnly = true)
	public Page getProcessDefinition(Page page){
		Map<String, String> searchCondition = getSearchCondition(page.getSearchCondition());
		
		ProcessDefinitionQuery query = null;
		if(StringUtils.isEmpty(searchCondition.get("processDefinitionName"))){
			// Unlike getProcessDefinitionList every active, non-suspended version is returned, so
			// one key can appear several times.
			query = repositoryService.createProcessDefinitionQuery().active().orderByDeploymentId().desc();
		}else{
			query = repositoryService.createProcessDefinitionQuery().processDefinitionNameLike("%"+searchCondition.get("processDefinitionName")+"%").active().orderByDeploymentId().desc();
		}
		
		page.total = (int)query.count();
		if(page.total > 0){
			List<Object> objects = new ArrayList<Object>();
			List<ProcessDefinition> processDefinitions = query.listPage((page.page - 1) * page.pageSize, page.pageSize);
			for (ProcessDefinition pd : processDefinitions) {
				JSONObject jsonObject = new JSONObject();
				
				String deploymentId = pd.getDeploymentId();
				Deployment deployment = repositoryService.createDeploymentQuery().deploymentId(deploymentId).singleResult();
				jsonObject.put("process",new JSONObject(pd));
				jsonObject.put("deployment",new JSONObject(deployment));
				objects.add(jsonObject);
			}
			page.data = objects;
		}
		
		return page;
	}
	
	@Transactional(readOnly = true)
	public String getProcessDefinition2JSON(Page page){
		return getProcessDefinition(page).toJSONString();
	}
	
	/**
	 * 获取运行中的流程列表
	 * @param page
	 * @param type
	 *            在办事宜类型 admin(查看所有)/其他(查看自己)
	 * @return
	 *
	 */
	@Transactional(readOnly = true)
	public Page getRunningList(Page page,String type){
		Map<String, String> searchCondition = getSearchCondition(page.getSearchCondition());
		ProcessInstanceQuery query = null;
		if(StringUtils.isEmpty(searchCondition.get("name"))){
			// type must not be null since equals is called on it; only the exact string admin
			// lists every running instance, any other value limits the list to instances involving
			// the logged-in user.
			if(type.equals("admin")){
				query = runtimeService.createProcessInstanceQuery().active().orderByProcessInstanceId().desc();
			}else{
				query = runtimeService.createProcessInstanceQuery().involvedUser(AuthInfoUtil.getLoginName()).active().orderByProcessInstanceId().desc();
			}
		}else{
			if(type.equals("admin")){
				query = runtimeService.createProcessInstanceQuery().processInstanceNameLike("%"+searchCondition.get("name")+"%").active().orderByProcessInstanceId().desc();
			}else{
				query = runtimeService.createProcessInstanceQuery().involvedUser(AuthInfoUtil.getLoginName()).processInstanceNameLike("%"+searchCondition.get("name")+"%").active().orderByProcessInstanceId().desc();
			}
		}
		
		page.total = (int)query.count();
		if(page.total > 0){
			List<Object> objects = new ArrayList<Object>();
			List<ProcessInstance> processInstances = query.listPage((page.page - 1) * page.pageSize, page.pageSize);
			for (ProcessInstance instance : processInstances) {
				// The row starts as a bean copy of the instance and the puts below add or replace
				// fields on it.
				JSONObject jsonObject = new JSONObject(instance);
				// 非发起人隐藏操作
				jsonObject.put("flag", !AuthInfoUtil.getLoginName().equals(instance.getStartUserId()) ? "hide":"");
				jsonObject.put("startUserId", getStaffName(instance.getStartUserId()));
				jsonObject.put("startTime", DateUtil.format(instance.getStartTime(), "yyyy-MM-dd HH:mm:ss"));
				//获取任务基本信息
				String processInstanceId = instance.getProcessInstanceId();
				// taskName becomes the first non-blank name among the instance's current tasks,
				// while candidates of all tasks are merged into one set, so a user equal under
				// User equality across parallel tasks appears once.
				List<Task> taskList = getTaskListByProcessInstance(processInstanceId);
				String taskName = "";
				Set<User> taskCandidate = new HashSet<User>();
				for (Task task : taskList) {
					if(StringUtils.isBlank(taskName)){
						taskName = task.getName();
					}
					List<User> userCandidate = getTaskCandidate(task.getId());
					taskCandidate.addAll(userCandidate);
				}
				
				jsonObject.put("taskName", taskName);
				// getUsers turns the merged set into the taskAssignee value; an instance with no
				// current tasks yields an empty name and an empty set.
				String users = getUsers(taskCandidate);
				jsonObject.put("taskAssignee", users);
				objects.add(jsonObject);
			}
			page.data = objects;
		}
		
		return page;
	}
	
	@Transactional(readOnly = true)
	public String getRunningList2JSON(Page page,String type) {
		return getRunningList(page, type).toJSONString();
	}
	
	/**
	 * 获取已完成的流程列表
	 * @param page
	 * @param type
	 *            在办事宜类型 admin(查看所有)/其他(查看自己)
	 * @return
	 *
	 */
	@Transactional(readOnly = true)
	public Page getFinishedList(Page page,String type){
		Map<String, String> searchCondition = getSearchCondition(page.getSearchCondition());
		HistoricProcessInstanceQuery query = null;
		if(StringUtils.isEmpty(searchCondition.get("name"))){
			if(type.equals("admin")){
				// Historic query limited to ended instances, latest end time first; the admin and
				// involved-user split and the name filter mirror getRunningList.
				query = historyService.createHistoricProcessInstanceQuery().finished().orderByProcessInstanceEndTime().desc();
			}else{
				query = historyService.createHistoricProcessInstanceQuery().involvedUser(AuthInfoUtil.getLoginName()).finished().orderByProcessInstanceEndTime().desc();
			}
		}else{
			if(type.equals("admin")){
				query = historyService.createHistoricProcessInstanceQuery().processInstanceNameLike("%"+searchCondition.get("name")+"%").finished().orderByProcessInstanceEndTime().desc();
			}else{
				query = historyService.createHistoricProcessInstanceQuery().involvedUser(AuthInfoUtil.getLoginName()).processInstanceNameLike("%"+searchCondition.get("name")+"%").finished().orderByProcessInstanceEndTime().desc();
			}
		}
		
		page.total = (int)query.count();
		if(page.total > 0){
			List<Object> objects = new ArrayList<Object>();
			List<HistoricProcessInstance> instances = query.listPage((page.page - 1) * page.pageSize, page.pageSize);
			for (HistoricProcessInstance instance : instances) {
				JSONObject jsonObject = new JSONObject(instance);
				jsonObject.put("startTime", DateUtil.format(instance.getStartTime(), "yyyy-MM-dd HH:mm:ss"));
				jsonObject.put("endTime", DateUtil.format(instance.getEndTime(), "yyyy-MM-dd HH:mm:ss"));
				// 非发起人隐藏操作
				jsonObject.put("flag", !AuthInfoUtil.getLoginName().equals(instance.getStartUserId()) ? "hide":"");
				jsonObject.put("startUserId", getStaffName(instance.getStartUserId()));
				objects.add(jsonObject);
			}
			page.data = objects;
		}
		
		return page;
	}
	
	@Transactional(readOnly = true)
	public String getFinishedList2JSON(Page page,String type) {
		return getFinishedList(page, type).toJSONString();
	}
	
	/**
	 * 删除流程定义
	 * @param ck_ids 流程定义DeploymentId
	 * @return
	 *
	 */
	@Transactional
	public boolean delete(String[] ck_ids){
		// Ids are deployment ids, deleted one by one in array order.
		boolean b = true;
		try{
			for (String id : ck_ids) {
				// The single-argument deleteDeployment is the non-cascading form of the call.
				repositoryService.deleteDeployment(id);
			}
		}catch(Exception e){
			// The first failure ends the loop, later ids are not attempted, and the exception is
			// printed and swallowed, so the caller sees only false and no exception leaves the
			// transactional method.
			b = false;
			e.printStackTrace();
		}
		
		return b;
	}
}
