/*
 * Maps GET URLs under "wf" to JSP view names and puts the base path "wf" into each model as "rm".
 * Most handlers only pick a page: a "me" page for the current user's lists or an "admin" page for
 * the management lists. The task view gathers the task, definition, deployment, approvals and
 * configured page URL into the model. The finished-instance view reads the instance's JSON info.
 * The image endpoints stream diagrams straight into the HTTP response.
 */
package bap.plugins.bpm.controller;

import bap.plugins.bpm.service.ActivitiService;
import bap.plugins.bpm.service.ProcessApprovalService;
import bap.plugins.bpm.service.ProcessDefinitionElementsConfigService;

import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.activiti.engine.repository.Deployment;
import org.activiti.engine.repository.ProcessDefinition;
import org.activiti.engine.task.Task;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@RequestMapping("wf")
public class ActivitiController {
	private static final Logger logger = LoggerFactory.getLogger(ActivitiController.class);

	@Autowired
	private ActivitiService activitiService;
	
	@Autowired
	private ProcessDefinitionElementsConfigService processDefinitionElementsConfigService;
	
	@Autowired
	private ProcessApprovalService processApprovalService;

	/**
	 * A view name is jspPath plus a relative page, e.g. "wf/" + "me/task-list" gives
	 * "wf/me/task-list", which the configured view resolver maps to a JSP.
	 */
	private String jspPath = "wf/";
	private String requestMapping = "wf";
 

	@GetMapping(value = "process/list")
	public String processDefinitionList(Map<String, Object> map) {
		map.put("rm", requestMapping);
		return jspPath + "me/process-list";
	}

	@GetMapping(value = "task/list")
	public String taskList(Map<String, Object> map) {
		map.put("rm", requestMapping);
		return jspPath + "me/task-list";
	}
	
	@GetMapping(value = "process/instance/running/list/me")
	public String runningListMe(Map<String, Object> map) {
		map.put("rm", requestMapping);
		return jspPath + "me/running-list";
	}
	
	@GetMapping(value = "process/instance/finished/list/me")
	public String finishedListMe(Map<String, Object> map) {
		map.put("rm", requestMapping);
		return jspPath + "me/finished-list";
	}

	@GetMapping(value= "process/definition")
	public String processDefinition(Map<String, Object> map) {
		map.put("rm", requestMapping);
		return jspPath + "admin/process-definition";
	}

	@GetMapping(value= "process/instance/running/list/admin")
	public String runningList(Map<String, Object> map) {
		map.put("rm", requestMapping);
		return jspPath + "admin/running-list";
	}
	
	@GetMapping(value= "process/instance/finished/list/admin")
	public String finishedList(Map<String, Object> map) {
		map.put("rm", requestMapping);
		return jspPath + "admin/finished-list";
	}
	
	@GetMapping(value = "process/show/{processDefinitionId}/{taskId}")
	public String processShow(Map<String, Object> map, 
			@PathVariable("processDefinitionId") String processDefinitionId,
			@PathVariable("taskId") String taskId) {
		map.put("rm", requestMapping);
		
		Task task = activitiService.getTask(taskId);
		// Stays the empty string when no task matches taskId, and that empty id then goes to
		// getProcessApprovals and into the model.
		String processInstanceId = "";
		if (null != task) {
			processInstanceId = task.getProcessInstanceId();
		}
		// The definition and its deployment are looked up only to label the page: the deployment
		// name is shown as the process category and the definition name as the process name.
		ProcessDefinition processDefinition = activitiService.getProcessDefinition(processDefinitionId);
		String deploymentId = processDefinition.getDeploymentId();
		Deployment deployment = activitiService.getDeployment(deploymentId);

		map.put("processInstanceId", processInstanceId);
		map.put("taskId",taskId);
		map.put("processId",processDefinitionId);
		map.put("processType",deployment.getName());//【流程分类】
		map.put("processName",processDefinition.getName());//【流程名称】
		
		//流程批阅
		map.put("flowOpinionList", processApprovalService.getProcessApprovals(processInstanceId));
		
		// The page URL configured for this definition and task is passed to the view as "url" and
		// logged together with the taskId.
		String taskFlowElementPageUrl = this.processDefinitionElementsConfigService.getTaskFlowElementPageUrl(processDefinitionId, taskId);
		logger.info("taskId={},url={}",taskId,taskFlowElementPageUrl);
		map.put("url", taskFlowElementPageUrl);
 
		return jspPath + "process-show";
	}
	
	/**
	 * Overload of processShow for a finished instance known only by its instance id, with no task
	 * or definition id in the URL.
	 */
	@GetMapping(value = "process/finished/show/{processInstanceId}")
	public String processShow(Map<String, Object> map, 
			@PathVariable("processInstanceId") String processInstanceId) {
		map.put("rm", requestMapping);
		map.put("processInstanceId", processInstanceId);
		//流程批阅
		map.put("flowOpinionList", processApprovalService.getProcessApprovals(processInstanceId));
		
		// The whole info object is passed to the page as a JSON string, and its businessKey is
		// also exposed as a separate model entry.
		JSONObject jsonObject = activitiService.getProcessInfoByProcessInstanceId(processInstanceId);
		map.put("processInfo", jsonObject.toString());
		
		// org.json getString throws JSONException when the key is absent, so the returned info
		// must contain "businessKey" or the request fails.
		String businessKey = jsonObject.getString("businessKey");
		map.put("businessKey", businessKey);
		
		return jspPath + "process-finished-show";
	}

	/**
	 * 跳转至查看定义流程图页面
	 */
	@GetMapping(value = "/showProcessDefinitionImgPage/{processDefinitionId}")
	public String getProcessDefinitionImgPage(Map<String, Object> map,
			@PathVariable String processDefinitionId,
			HttpServletResponse response) throws Exception {
		map.put("rm", requestMapping);
		
		map.put("processDefinitionId", processDefinitionId);
		
		// Returns only the page and the id. The diagram bytes are served separately by
		// getProcessDefinitionImg for the same id.
		return jspPath + "process-img";
	}

	/**
	 * 读取图片
	 */
	@GetMapping(value = "/showProcessDefinitionImg/{processDefinitionId}")
	public void getProcessDefinitionImg(@PathVariable String processDefinitionId,
			HttpServletResponse response) throws Exception {
		// The diagram is written directly to the servlet output stream. An exception is printed to
		// standard error and not rethrown, so the client receives whatever bytes were written
		// before it.
		try {
			activitiService.getFlowImgByDefinitionId(processDefinitionId,response.getOutputStream());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@GetMapping(value = "/showProcessImg/{processInstanceId}")
	public void getProcessImg(@PathVariable String processInstanceId,
			HttpServletResponse response){
		try {
			// Same streaming and error handling as the definition image, keyed by process instance
			// id.
			activitiService.getFlowImgByInstanceId(processInstanceId,response.getOutputStream());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	 
 
 
}
