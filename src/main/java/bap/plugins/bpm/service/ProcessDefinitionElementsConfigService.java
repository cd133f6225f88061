/*
 * Keeps a per-process-definition table of flow-element page settings, mapping each BPMN element to
 * a web page URL and an app page URL. The table is seeded from the latest deployed process
 * definitions, and the paged JSON listing re-runs that seeding before each query, so newly
 * deployed definitions appear in the list. The plain get/put/post/delete methods are CRUD over the
 * same table through the inherited DAO. The two URL lookups resolve a task, or a start form when
 * the task id is "-1", to its configured page and substitute the instance business key.
 */
package bap.plugins.bpm.service;

import bap.core.ct.CTProcesser;
import bap.core.ct.WhereStatementWrapper;
import bap.core.formbean.Page;
import bap.plugins.bpm.domain.ProcessDefinitionElementsConfig;
import bap.util.StringUtil;

import java.util.List;
import java.util.Objects;

import org.activiti.bpmn.model.FlowElement;
import org.activiti.engine.repository.Deployment;
import org.activiti.engine.repository.ProcessDefinition;
import org.activiti.engine.repository.ProcessDefinitionQuery;
import org.activiti.engine.task.Task;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ProcessDefinitionElementsConfigService extends BaseWorkFlowService {

	private static final Logger logger = LoggerFactory.getLogger(ProcessDefinitionElementsConfigService.class);

	/**
	 * 解析前台传递过来的 SearchCondition 值，生成预编译的HQL语句并分页查询 <br/>
	 * 
	 * @param page
	 * @return
	 */
	@Transactional(readOnly = true)
	public Page get(Page page) {
		/*
		 * 解析传递过来的 SearchCondition 字串
		 */
		WhereStatementWrapper statementWrapper = CTProcesser.parseWhere2Wrapper(page.searchCondition, this.initialWhereStr, new Object[] {});
		// The parsed statement replaces the raw search text, so page.searchCondition holds the
		// bound HQL fragment and params holds its positional values for both queries below.
		page.searchCondition = statementWrapper.getStatement();
		Object[] params = statementWrapper.getParams();
		page.total = super.baseDao.getCountByHql("select count(*) from ProcessDefinitionElementsConfig" + page.searchCondition, params);
		// The page query is skipped when nothing matches, which leaves page.data as the caller
		// passed it.
		if (page.total > 0) {
			page.orderCondition = CTProcesser.rewriteOrderStr(page.orderCondition, this.initialOrderStr);
			page.data = super.baseDao.pageByHql("from ProcessDefinitionElementsConfig" + page.searchCondition + page.orderCondition, page.page, page.pageSize, params);
		}

		return page;
	}

	/**
	 * Empty base where and order strings handed to CTProcesser, so only the caller's search and
	 * order text shape the query.
	 */
	private String initialWhereStr = "";
	private String initialOrderStr = "";

	@Transactional
	public String get2JSON(Page page) {
		// Seeding runs first so definitions deployed since the last call have rows before the
		// count and page queries read the table.
		initProcessDefinitionElementsConfig();
		return get(page).toJSONString();
	}

	@Transactional(readOnly = true)
	public ProcessDefinitionElementsConfig get(String id) {
		return super.baseDao.get(ProcessDefinitionElementsConfig.class, id);
	}

	@Transactional(readOnly = true)
	public String get2JSON(String id) {
		return get(id).toJSONString();
	}

	@Transactional
	public ProcessDefinitionElementsConfig put(ProcessDefinitionElementsConfig processDefinitionElementsConfig) {
		// Only the two names and the two URLs are copied from the incoming object; every other
		// column of the stored row keeps its value.
		ProcessDefinitionElementsConfig updateProcessDefinitionElementsConfig = super.baseDao.load(ProcessDefinitionElementsConfig.class, processDefinitionElementsConfig.getId());
		updateProcessDefinitionElementsConfig.setFlowElementName(processDefinitionElementsConfig.getFlowElementName());
		updateProcessDefinitionElementsConfig.setProcessDefinitionName(processDefinitionElementsConfig.getProcessDefinitionName());
		updateProcessDefinitionElementsConfig.setFlowElementPageUrl(processDefinitionElementsConfig.getFlowElementPageUrl());
		updateProcessDefinitionElementsConfig.setFlowElementAppPageUrl(processDefinitionElementsConfig.getFlowElementAppPageUrl());
		super.baseDao.update(updateProcessDefinitionElementsConfig);
		return updateProcessDefinitionElementsConfig;
	}

	@Transactional
	public String put2JSON(ProcessDefinitionElementsConfig processDefinitionElementsConfig) {
		return put(processDefinitionElementsConfig).toJSONString();
	}

	@Transactional
	public ProcessDefinitionElementsConfig post(ProcessDefinitionElementsConfig processDefinitionElementsConfig) {
		super.baseDao.save(processDefinitionElementsConfig);
		return processDefinitionElementsConfig;
	}

	@Transactional
	public String post2JSON(ProcessDefinitionElementsConfig processDefinitionElementsConfig) {
		return post(processDefinitionElementsConfig).toJSONString();
	}

	@Transactional
	public boolean delete(String[] ck_ids) {
		// Success means the DAO's delete count equals the number of ids given; for example, three
		// ids of which only two exist return false.
		if (super.baseDao.delete(ProcessDefinitionElementsConfig.class, ck_ids) == ck_ids.length) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 根据部署的流程初始化节点配置信息,已有配置的流程定义不会重复初始化
	 */
	@Transactional
	public void initProcessDefinitionElementsConfig() {
		// Takes only the latest version of each definition, so older versions get no new rows.
		ProcessDefinitionQuery processDefinitionQuery = repositoryService.createProcessDefinitionQuery().latestVersion().orderByDeploymentId().desc();
		List<ProcessDefinition> list = processDefinitionQuery.list();
		for (ProcessDefinition processDefinition : list) {
			String deploymentId = processDefinition.getDeploymentId();
			Deployment deployment = repositoryService.createDeploymentQuery().deploymentId(deploymentId).singleResult();
			// Any existing row for this definition id skips it entirely, so elements are never
			// seeded twice and edited URLs are not overwritten.
			List<ProcessDefinitionElementsConfig> configs = super.baseDao.findByHql("from ProcessDefinitionElementsConfig where processDefinitionId=?", new Object[] { processDefinition.getId() });
			if (configs.size() == 0) {
				List<FlowElement> flowElements = getFlowElements(processDefinition.getId());
				for (FlowElement flowElement : flowElements) {
					ProcessDefinitionElementsConfig pdec = new ProcessDefinitionElementsConfig();
					pdec.setProcessType(deployment.getName());
					pdec.setProcessDefinitionId(processDefinition.getId());
					pdec.setProcessDefinitionkey(processDefinition.getKey());
					pdec.setProcessDefinitionName(processDefinition.getName());
					// The simple class name is stored as the type, which gives "StartEvent" for
					// start events and is what the start-form lookups below match on.
					pdec.setFlowElementType(flowElement.getClass().getSimpleName());
					pdec.setFlowElementId(flowElement.getId());
					pdec.setFlowElementName(flowElement.getName());
					super.baseDao.save(pdec);
				}
			}
		}
	}

	@Transactional
	public String getTaskFlowElementPageUrl(String processDefinitionId, String taskId) {
		String result = null;
		// A task id of "-1" stands for the start form, looked up by definition id and the
		// "StartEvent" type instead of by a task.
		if (Objects.equals(taskId, "-1")) {
			Object object = super.baseDao.getUniqueResultByHql("select flowElementPageUrl from ProcessDefinitionElementsConfig where processDefinitionId=? and flowElementType=?", new Object[] { processDefinitionId, "StartEvent" });
			result = object != null ? object.toString() : "";
		} else {
			// In this branch the processDefinitionId argument is not used; the task's own
			// definition id and definition key select the row.
			Task task = getTask(taskId);
			if (task != null) {
				logger.info("task of {processDefinitionId={},processInstanceId={},taskId={},taskName={},taskAssignee={},taskOwner={},taskDueDate={}}", task.getProcessDefinitionId(), task.getProcessInstanceId(), task.getId(), task.getName(), task.getAssignee(), task.getOwner(),
						task.getDueDate());
				// The task definition key is matched against flowElementId, which
				// initProcessDefinitionElementsConfig filled from the BPMN element id.
				Object object = super.baseDao.getUniqueResultByHql("select flowElementPageUrl from ProcessDefinitionElementsConfig where processDefinitionId=? and flowElementId=?", new Object[] { task.getProcessDefinitionId(), task.getTaskDefinitionKey() });
				result = object != null ? object.toString() : "";
				// 替换${bid}为流程实例的BusinessKey
				if (result.contains("${bid}")) {
					String businessKey = getBusinessKeyByProcessInstanceId(task.getProcessInstanceId());
					// String.replace swaps every occurrence; for example, "/form?id=${bid}" with
					// business key "42" becomes "/form?id=42".
					result = result.replace("${bid}", businessKey);
				}

			}
		}
		// A missing or empty configured URL sends the caller to the fixed error page rather than
		// returning an empty path.
		if (StringUtil.isEmpty(result)) {
			result = "/wf/pdec/error";
		}
		return result;
	}

	@Transactional
	public String getTaskFlowElementAppPageUrl(String processDefinitionId, String taskId) {
		String result = null;
		if (Objects.equals(taskId, "-1")) {
			// Same start-form lookup as the web variant, reading the app URL column instead.
			Object object = super.baseDao.getUniqueResultByHql("select flowElementAppPageUrl from ProcessDefinitionElementsConfig where processDefinitionId=? and flowElementType=?", new Object[] { processDefinitionId, "StartEvent" });
			result = object != null ? object.toString() : "";
		} else {
			Task task = getTask(taskId);
			if (task != null) {
				logger.info("task of {processDefinitionId={},processInstanceId={},taskId={},taskName={},taskAssignee={},taskOwner={},taskDueDate={}}", task.getProcessDefinitionId(), task.getProcessInstanceId(), task.getId(), task.getName(), task.getAssignee(), task.getOwner(),
						task.getDueDate());
				// Mirrors the web lookup: task definition key against flowElementId within the
				// task's own definition.
				Object object = super.baseDao.getUniqueResultByHql("select flowElementAppPageUrl from ProcessDefinitionElementsConfig where processDefinitionId=? and flowElementId=?", new Object[] { task.getProcessDefinitionId(), task.getTaskDefinitionKey() });
				result = object != null ? object.toString() : "";
				// 替换${bid}为流程实例的BusinessKey
				if (result.contains("${bid}")) {
					String businessKey = getBusinessKeyByProcessInstanceId(task.getProcessInstanceId());
					// Every "${bid}" placeholder in the app URL is replaced with the business key,
					// as in the web variant.
					result = result.replace("${bid}", businessKey);
				}
			}
		}
		// An empty app URL falls back to the same error page used for the web URL.
		if (StringUtil.isEmpty(result)) {
			result = "/wf/pdec/error";
		}
		return result;
	}
}
