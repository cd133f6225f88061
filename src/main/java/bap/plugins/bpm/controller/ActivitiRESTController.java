/*
 * JSON endpoints under "rest/wf" that serve the data for the workflow list pages and act on tasks
 * and instances. Each handler delegates to ActivitiService and wraps the result in the RESTUtil ok
 * response for its HTTP verb. On any exception it records a message and the exception with
 * LoggerBox and returns the matching RESTUtil error response. Claiming and completing tasks are
 * deprecated GET endpoints. Instance deletion answers with a small JSON object.
 */
package bap.plugins.bpm.controller;

import bap.core.controller.BaseController;
import bap.core.formbean.Page;
import bap.core.logger.LoggerBox;
import bap.plugins.bpm.service.ActivitiService;
import bap.pp.util.AuthInfoUtil;
import bap.util.rest.RESTUtil;

import com.google.common.collect.Maps;

import java.util.Map;

import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;

@Controller
@RequestMapping("rest/wf")
public class ActivitiRESTController extends BaseController {

	@Autowired
	private ActivitiService activitiService;

	@GetMapping(value = "process/list")
	public ResponseEntity<String> processDefinitionList(Page page) {
		try {
			return RESTUtil.GET.ok(this.activitiService.getProcessDefinitionList2JSON(page));
		} catch (Exception e) {
			LoggerBox.EXCEPTION_LOGGER.record("流程列表取得分页数据出错", e);
			return RESTUtil.GET.error(e);
		}
	}

	@GetMapping(value = "task/list")
	public ResponseEntity<String> taskList(Page page) {
		try {
			return RESTUtil.GET.ok(this.activitiService.getTaskList2JSON(page));
		} catch (Exception e) {
			LoggerBox.EXCEPTION_LOGGER.record("任务列表取得分页数据出错", e);
			return RESTUtil.GET.error(e);
		}
	}

	@GetMapping(value= "process/definition")
	public ResponseEntity<String> processDefinition(Page page) {
		try {
			return RESTUtil.GET.ok(this.activitiService.getProcessDefinition2JSON(page));
		} catch (Exception e) {
			LoggerBox.EXCEPTION_LOGGER.record("流程列表取得分页数据出错", e);
			return RESTUtil.GET.error(e);
		}
	}
	
	@GetMapping(value= "process/instance/running/list/{type}")
	public ResponseEntity<String> runningList(Page page,@PathVariable("type") String type) {
		try {
			return RESTUtil.GET.ok(this.activitiService.getRunningList2JSON(page,type));
		} catch (Exception e) {
			LoggerBox.EXCEPTION_LOGGER.record("运行中的流程实例取得分页数据出错", e);
			return RESTUtil.GET.error(e);
		}
	}
	
	@GetMapping(value= "process/instance/finished/list/{type}")
	public ResponseEntity<String> finishedList(Page page,@PathVariable("type") String type) {
		try {
			return RESTUtil.GET.ok(this.activitiService.getFinishedList2JSON(page,type));
		} catch (Exception e) {
			LoggerBox.EXCEPTION_LOGGER.record("已结束的流程实例取得分页数据出错", e);
			return RESTUtil.GET.error(e);
		}
	}
	
	@DeleteMapping()
	public ResponseEntity<String> delete(@RequestParam(value = "id", required = false) String[] ck_ids) {
		try {
			if (this.activitiService.delete(ck_ids)) {
				return RESTUtil.DELETE.ok();
			} else {
				return RESTUtil.DELETE.error();
			}
		} catch (Exception e) {
			LoggerBox.EXCEPTION_LOGGER.record("删除操作出现错误", e);
			return RESTUtil.DELETE.error(e);
		}
	}
	
	/**
	 * 签收任务
	 * @param taskId
	 * @return
	 */
	@Deprecated
	@GetMapping(value="task/claim/{id}")
	public ResponseEntity<String> claim(@PathVariable("id") String taskId){
		try {
			// The assignee is the current user's login name from AuthInfoUtil, and the service's
			// return value becomes the response body.
			return RESTUtil.GET.ok(activitiService.claim(taskId,AuthInfoUtil.getLoginName()));
		} catch (Exception e) {
			LoggerBox.EXCEPTION_LOGGER.record("签收任务出错", e);
			return RESTUtil.GET.error(e);
		}
	}
	
	
	/**
	 * 完成任务
	 * @param taskId
	 * @return
	 */
	@Deprecated
	@GetMapping(value="task/complete/{id}")
	public ResponseEntity<String> complete(@PathVariable("id") String taskId){
		try {
			
			// Completes the task with an empty variables map, so this call sets no process
			// variables.
			Map<String,Object> variables = Maps.newHashMap();
			this.activitiService.complete(taskId, variables);
			return RESTUtil.GET.ok("");
		} catch (Exception e) {
			LoggerBox.EXCEPTION_LOGGER.record("完成任务出错", e);
			return RESTUtil.GET.error(e);
		}
	}
	
	/**
	 * 根据流程实例id删除流程实例
	 * @param processInstanceId
	 * @param deleteReason
	 * @return
	 */
	@GetMapping(value="process/instance/delete")
	public ResponseEntity<String> deleteProcessInstance(
			@RequestParam(value="processInstanceId")String processInstanceId,
			@RequestParam(value="deleteReason")String deleteReason){
		try {
			this.activitiService.deleteProcessInstance(processInstanceId,deleteReason);
			JSONObject jsonObject = new JSONObject();
			// Code "0" with a message marks success. Failures never reach this object and take the
			// RESTUtil error path instead.
			jsonObject.put("code", "0");
			jsonObject.put("msg", "删除成功");
			return RESTUtil.GET.ok(jsonObject.toString());
		} catch (Exception e) {
			LoggerBox.EXCEPTION_LOGGER.record("根据流程实例id删除流程实例出错", e);
			return RESTUtil.GET.error(e);
		}
		 
	}
	 

}
