/*
 * Integration tests that load the whole application context as a web app, deploy leave.bpmn20.xml
 * and start instances with the engine as a business module would. They then drive the plugin's
 * pages and REST endpoints through MockMvc as a given remote user. setUp runs before each test and
 * resets shared state: it deletes every deployment with its instances and history, empties two
 * plugin tables, deploys the leave process once and rebuilds MockMvc. The helpers build on each
 * other: perform sets the user, call returns the response, json requires status 200 and parses the
 * body, list takes its data array, and page checks the forward to a JSP on disk and returns the
 * model. The assertions show the process has three flow nodes, among them start and an approval
 * task approve named 审批 with candidates alice and bob.
 */
package bap.plugins.bpm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;

import bap.plugins.bpm.domain.BaseWorkFlowEntity;
import bap.plugins.bpm.domain.ProcessApproval;
import bap.plugins.bpm.service.ProcessApprovalService;
import bap.plugins.bpm.service.ProcessDefinitionElementsConfigService;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.persistence.Table;
import javax.sql.DataSource;

import org.activiti.engine.RepositoryService;
import org.activiti.engine.RuntimeService;
import org.activiti.engine.TaskService;
import org.activiti.engine.impl.identity.Authentication;
import org.activiti.engine.repository.Deployment;
import org.activiti.engine.runtime.ProcessInstance;
import org.activiti.engine.task.Task;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

/**
 * 流程插件的页面与REST接口: 经 MockMvc 以登录用户调用, 流程由测试像业务模块一样部署、启动
 */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration
@ContextConfiguration("classpath:applicationContext.xml")
public class WorkFlowTest {

	@Autowired
	private WebApplicationContext context;
	@Autowired
	private RepositoryService repositoryService;
	@Autowired
	private RuntimeService runtimeService;
	@Autowired
	private TaskService taskService;
	@Autowired
	private DataSource dataSource;
	@Autowired
	private ProcessApprovalService processApprovalService;
	@Autowired
	private ProcessDefinitionElementsConfigService processDefinitionElementsConfigService;

	private MockMvc mvc;
	/**
	 * Version 1 of the leave process from setUp; tests that call deploy again get version 2 beside
	 * it.
	 */
	private Deployment deployment;

	@Table(name = "oa_leave")
	static class Leave extends BaseWorkFlowEntity {
	}

	@Before
	public void setUp() {
		for (Deployment d : repositoryService.createDeploymentQuery().list()) {
			// The cascading delete also removes the deployment's instances and history, so no test
			// sees another test's runs.
			repositoryService.deleteDeployment(d.getId(), true);
		}
		// Deleting deployments does not touch these plugin tables. Node configs must be emptied
		// for counts like three to hold, and approval records for counts like two.
		new JdbcTemplate(dataSource).execute("delete from act_re_procdef_config; delete from act_hi_approval");
		deployment = deploy();
		mvc = MockMvcBuilders.webAppContextSetup(context).build();
	}

	private Deployment deploy() {
		// The deployment name 人事 later shows as the process type of node configs. Every call adds
		// a new version of the same key.
		return repositoryService.createDeployment().name("人事").addClasspathResource("leave.bpmn20.xml").deploy();
	}

	/** 业务模块启动流程: 业务主键为实体主键, 发起人为登录用户 */
	private ProcessInstance start(String user, String businessKey) {
		// The engine stores the thread's authenticated user as the instance starter, which lists
		// show as startUserId and use to tell "me" from all. It is cleared in finally so that
		// later engine calls on this thread are not attributed to this user.
		Authentication.setAuthenticatedUserId(user);
		try {
			return runtimeService.createProcessInstanceBuilder().processDefinitionKey("leave").businessKey(businessKey).name("请假-" + user).start();
		} finally {
			Authentication.setAuthenticatedUserId(null);
		}
	}

	private Task task(ProcessInstance instance) {
		// singleResult expects at most one active task; after the process ends it gives null.
		return taskService.createTaskQuery().processInstanceId(instance.getId()).singleResult();
	}

	private MvcResult perform(MockHttpServletRequestBuilder request, String user) throws Exception {
		// The remote user set on the mock request is what the plugin reads as the login name.
		return mvc.perform(request.with(r -> {
			r.setRemoteUser(user);
			return r;
		})).andReturn();
	}

	private MockHttpServletResponse call(MockHttpServletRequestBuilder request, String user) throws Exception {
		return perform(request, user).getResponse();
	}

	/** 页面: 转向的 JSP 存在, 返回页面的数据 */
	private Map<String, Object> page(String url, String view) throws Exception {
		MvcResult result = perform(get(url), "alice");
		String jsp = result.getResponse().getForwardedUrl();
		assertEquals("/WEB-INF/views/" + view + ".jsp", jsp);
		// The path is relative to the working directory, so the tests must run from the project
		// root.
		assertTrue(jsp, new File("src/main/webapp" + jsp).isFile());
		return result.getModelAndView().getModel();
	}

	private JSONObject json(MockHttpServletRequestBuilder request, String user) throws Exception {
		MockHttpServletResponse response = call(request, user);
		// The response body serves as the failure message, so a server error shows its text.
		assertEquals(response.getContentAsString(), 200, response.getStatus());
		return new JSONObject(response.getContentAsString());
	}

	private JSONArray list(String url, String user) throws Exception {
		return json(get(url), user).getJSONArray("data");
	}

	private static String search(String property, String value) {
		// search("name", "alice") gives {"name":"alice"}, the form the endpoints take as
		// searchCondition.
		return new JSONObject().put(property, value).toString();
	}

	@Test
	public void processListShowsLatestVersionsAndFiltersByName() throws Exception {
		// Two versions now exist. The process list keeps only the latest: version 2, from the
		// second deployment.
		Deployment second = deploy();
		JSONArray data = list("/rest/wf/process/list", "alice");
		assertEquals(1, data.length());
		assertEquals(2, data.getJSONObject(0).getJSONObject("process").getInt("version"));
		assertEquals(second.getId(), data.getJSONObject(0).getJSONObject("deployment").getString("id"));
		// The filter matches part of a name: 请假 is found in the process name 请假流程, while 报销
		// matches nothing.
		assertEquals(1, json(get("/rest/wf/process/list").param("searchCondition", search("processDefinitionName", "请假")), "alice").getInt("total"));
		assertEquals(0, json(get("/rest/wf/process/list").param("searchCondition", search("processDefinitionName", "报销")), "alice").getInt("total"));
	}

	@Test
	public void definitionListShowsEveryActiveVersion() throws Exception {
		deploy();
		// Unlike the process list, the definition list shows both versions.
		assertEquals(2, list("/rest/wf/process/definition", "admin").length());
		assertEquals(0, json(get("/rest/wf/process/definition").param("searchCondition", search("processDefinitionName", "报销")), "admin").getInt("total"));
	}

	@Test
	public void deleteDeploymentsFailsWhileAnInstanceRuns() throws Exception {
		Deployment idle = deploy();
		// A deployment without instances can be deleted.
		assertEquals(200, call(delete("/rest/wf").param("id", idle.getId()), "admin").getStatus());
		start("alice", "1");
		// The original deployment has a running instance, so deleting it fails with 500 and it
		// remains as the only deployment.
		assertEquals(500, call(delete("/rest/wf").param("id", deployment.getId()), "admin").getStatus());
		assertEquals(1, repositoryService.createDeploymentQuery().count());
	}

	@Test
	public void taskListShowsCandidateTasks() throws Exception {
		// The instance is started by admin. alice, a candidate, sees the task; admin is no
		// candidate and sees none.
		ProcessInstance instance = start("admin", "1");
		JSONObject row = list("/rest/wf/task/list", "alice").getJSONObject(0);
		assertEquals("审批", row.getJSONObject("task").getString("name"));
		assertEquals(instance.getId(), row.getJSONObject("processInstance").getString("id"));
		assertEquals("admin", row.getString("startUserId"));
		// Create time is formatted as yyyy-MM-dd HH:mm:ss.
		assertTrue(row.getString("taskCreateTime").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertEquals(0, list("/rest/wf/task/list", "admin").length());
	}

	@Test
	public void runningListsSeparateMineFromAll() throws Exception {
		start("alice", "1");
		start("admin", "2");
		// The admin list shows every running instance; the me list shows only those the caller
		// started.
		assertEquals(2, list("/rest/wf/process/instance/running/list/admin", "admin").length());
		JSONArray mine = list("/rest/wf/process/instance/running/list/me", "admin");
		assertEquals(1, mine.length());
		// flag is empty on the caller's own instance and "hide" on alice's instance as seen by
		// admin.
		assertEquals("", mine.getJSONObject(0).getString("flag"));
		// Filtering by name alice matches the instance name 请假-alice.
		JSONArray byName = json(get("/rest/wf/process/instance/running/list/admin").param("searchCondition", search("name", "alice")), "admin").getJSONArray("data");
		assertEquals(1, byName.length());
		JSONObject row = byName.getJSONObject(0);
		assertEquals("hide", row.getString("flag"));
		assertEquals("审批", row.getString("taskName"));
		// Candidate order is not fixed, so the names are sorted before comparing.
		assertEquals("alice,bob", String.join(",", new java.util.TreeSet<>(Arrays.asList(row.getString("taskAssignee").split(",")))));
	}

	@Test
	public void claimAssignsAndRefusesAClaimedTask() throws Exception {
		Task task = task(start("admin", "1"));
		// Code "0" is the claim success reply, and the task gets alice as its assignee.
		assertEquals("0", json(get("/rest/wf/task/claim/" + task.getId()), "alice").getString("code"));
		assertEquals("alice", taskService.createTaskQuery().taskId(task.getId()).singleResult().getAssignee());
		// Claiming a task someone already holds, or an unknown task id, ends in 500.
		assertEquals(500, call(get("/rest/wf/task/claim/" + task.getId()), "bob").getStatus());
		assertEquals(500, call(get("/rest/wf/task/claim/none"), "bob").getStatus());
	}

	@Test
	public void completeEndsTheProcessAndListsItFinished() throws Exception {
		ProcessInstance instance = start("admin", "1");
		// The approval task is the only one, so completing it ends the process.
		assertEquals(200, call(get("/rest/wf/task/complete/" + task(instance).getId()), "alice").getStatus());
		assertEquals(0, runtimeService.createProcessInstanceQuery().count());
		assertEquals(500, call(get("/rest/wf/task/complete/none"), "alice").getStatus());
		JSONObject row = list("/rest/wf/process/instance/finished/list/me", "admin").getJSONObject(0);
		assertEquals(instance.getId(), row.getString("id"));
		// 19 characters match yyyy-MM-dd HH:mm:ss.
		assertTrue(row.getString("endTime").length() == 19);
		// carol started nothing, so her own finished list is empty while the all-users list still
		// shows the instance.
		assertEquals(0, list("/rest/wf/process/instance/finished/list/me", "carol").length());
		assertEquals(1, list("/rest/wf/process/instance/finished/list/admin", "carol").length());
	}

	@Test
	public void deleteRunningInstance() throws Exception {
		ProcessInstance instance = start("admin", "1");
		// Deletion goes through a GET with the reason as a parameter and answers code "0".
		JSONObject answer = json(get("/rest/wf/process/instance/delete").param("processInstanceId", instance.getId()).param("deleteReason", "撤销"), "admin");
		assertEquals("0", answer.getString("code"));
		assertEquals(0, runtimeService.createProcessInstanceQuery().count());
	}

	@Test
	public void diagramsArePng() throws Exception {
		ProcessInstance instance = start("admin", "1");
		String definitionId = instance.getProcessDefinitionId();
		for (String url : new String[] { "/wf/showProcessDefinitionImg/" + definitionId, "/wf/showProcessImg/" + instance.getId() }) {
			byte[] png = call(get(url), "admin").getContentAsByteArray();
			// A PNG file begins with one non-text byte followed by the letters PNG, read here as
			// three ISO-8859-1 characters.
			assertEquals("PNG", new String(png, 1, 3, "ISO-8859-1"));
		}
		taskService.complete(task(instance).getId());
		// After the process ends, the instance diagram still renders, now with no highlighted
		// nodes.
		assertEquals("PNG", new String(call(get("/wf/showProcessImg/" + instance.getId()), "admin").getContentAsByteArray(), 1, 3, "ISO-8859-1"));
	}

	@Test
	public void nodeConfigsAreCreatedOncePerDefinitionAndSearchable() throws Exception {
		// Listing fills in one config per flow node of the deployed definition: three here.
		assertEquals(3, list("/rest/wf/pdec", "admin").length());
		assertEquals(3, json(get("/rest/wf/pdec"), "admin").getInt("total"));
		// 审 matches only the approval node, whose id is approve.
		JSONArray approve = json(get("/rest/wf/pdec").param("searchCondition", search("flowElementName", "审")), "admin").getJSONArray("data");
		assertEquals(1, approve.length());
		assertEquals("approve", approve.getJSONObject(0).getString("flowElementId"));
		JSONArray ordered = json(get("/rest/wf/pdec").param("orderCondition", "flowElementId desc"), "admin").getJSONArray("data");
		// In descending id order, start comes ahead of approve, since s sorts after a.
		assertEquals("start", ordered.getJSONObject(0).getString("flowElementId"));
	}

	@Test
	public void nodeConfigDetailUpdateAddDelete() throws Exception {
		// Config ids come from the list, which also creates the configs.
		String id = list("/rest/wf/pdec", "admin").getJSONObject(0).getString("id");
		assertEquals(id, json(get("/rest/wf/pdec/" + id), "admin").getString("id"));
		// The form sends processType 改, yet the stored type stays the deployment name 人事. The
		// other fields take the sent values.
		JSONObject updated = json(put("/rest/wf/pdec/" + id).contentType("application/x-www-form-urlencoded")
				.content("flowElementName=节点&processDefinitionName=名称&flowElementPageUrl=/a&flowElementAppPageUrl=/b&processType=改"), "admin");
		assertEquals("/a", updated.getString("flowElementPageUrl"));
		assertEquals("节点", json(get("/rest/wf/pdec/" + id), "admin").getString("flowElementName"));
		assertEquals("人事", json(get("/rest/wf/pdec/" + id), "admin").getString("processType"));
		// A config added with only a name gets its own id and can be read back.
		String added = json(post("/rest/wf/pdec").param("flowElementName", "新"), "admin").getString("id");
		assertEquals("新", json(get("/rest/wf/pdec/" + added), "admin").getString("flowElementName"));
		// Both ids are deleted in one request. Deleting the first id again answers 500, since it
		// is gone.
		assertEquals(200, call(delete("/rest/wf/pdec").param("id", id, added), "admin").getStatus());
		assertEquals(500, call(delete("/rest/wf/pdec").param("id", id), "admin").getStatus());
	}

	@Test
	public void approvalsAreRecordedForStartAndTask() throws Exception {
		ProcessInstance instance = start("admin", "1");
		Leave leave = new Leave();
		leave.setProcessInstanceId(instance.getId());
		// "-1" marks the start of the process rather than a task, and is recorded as 启动流程.
		leave.setTaskId("-1");
		processApprovalService.execute(leave);
		leave.setTaskId(task(instance).getId());
		leave.setAuditResult("同意");
		leave.setAuditComment("好");
		// The second record is for the approval task, with its result and comment.
		processApprovalService.execute(leave);
		List<ProcessApproval> approvals = processApprovalService.getProcessApprovals(instance.getId());
		assertEquals(2, approvals.size());
		assertEquals("oa_leave", approvals.get(0).getBusinessTable());
		// The assertion accepts either record coming first: 审批 with 同意, or 启动流程 with result --.
		assertTrue(Arrays.asList("审批同意", "启动流程--").contains(approvals.get(0).getTaskName() + approvals.get(0).getAuditResult()));
		assertTrue(approvals.get(0).getAuditTime() != null);
	}

	@Test
	public void pagesForwardToTheirViews() throws Exception {
		String[][] pages = { { "/wf/process/list", "wf/me/process-list" }, { "/wf/task/list", "wf/me/task-list" }, { "/wf/process/definition", "wf/admin/process-definition" },
				{ "/wf/process/instance/running/list/me", "wf/me/running-list" }, { "/wf/process/instance/running/list/admin", "wf/admin/running-list" },
				{ "/wf/process/instance/finished/list/me", "wf/me/finished-list" }, { "/wf/process/instance/finished/list/admin", "wf/admin/finished-list" },
				{ "/wf/showProcessDefinitionImgPage/leave:1:1", "wf/process-img" }, { "/wf/pdec/list", "wf/pdec/list" }, { "/wf/pdec/detail/1", "wf/pdec/detail" },
				{ "/wf/pdec/update/1", "wf/pdec/update" }, { "/wf/pdec/add", "wf/pdec/add" }, { "/wf/pdec/error", "wf/pdec/process-form-error" } };
		for (String[] page : pages) {
			page(page[0], page[1]);
		}
		// Request parameters become hidden inputs with HTML escaping, so <x> is written as
		// &lt;x&gt;.
		assertEquals("<input type=\"hidden\" name=\"q\" value=\"&lt;x&gt;\"/>", page("/wf/pdec/list?q=<x>", "wf/pdec/list").get("requestAttributeHtml"));
	}

	@Test
	public void taskPageShowsApprovalsAndTheConfiguredForm() throws Exception {
		ProcessInstance instance = start("admin", "42");
		String definitionId = instance.getProcessDefinitionId();
		Task task = task(instance);
		// Before any node config exists, the task page points its form to the error page.
		assertEquals("/wf/pdec/error", page("/wf/process/show/" + definitionId + "/" + task.getId(), "wf/process-show").get("url"));
		// Listing creates the node configs for the definition.
		list("/rest/wf/pdec", "admin");
		// SQL || concatenation sets each node's page url to /oa/leave/<node id>/${bid}, so approve
		// gets /oa/leave/approve/${bid}. Every node's app url becomes /app/${bid}.
		new JdbcTemplate(dataSource).update("update act_re_procdef_config set FEPURL_ = '/oa/leave/' || FEID_ || '/${bid}', FEPAPPURL_ = '/app/${bid}'");
		Leave leave = new Leave();
		leave.setProcessInstanceId(instance.getId());
		// Recording an approval without a task id gives the single opinion that the page lists
		// later.
		processApprovalService.execute(leave);
		Map<String, Object> model = page("/wf/process/show/" + definitionId + "/" + task.getId(), "wf/process-show");
		// ${bid} is replaced with the business key 42.
		assertEquals("/oa/leave/approve/42", model.get("url"));
		assertEquals("人事/请假流程", model.get("processType") + "/" + model.get("processName"));
		assertEquals(1, ((List<?>) model.get("flowOpinionList")).size());
		// Task id -1 selects the start node, and its url keeps ${bid} unreplaced.
		assertEquals("/oa/leave/start/${bid}", page("/wf/process/show/" + definitionId + "/-1", "wf/process-show").get("url"));
		assertEquals("/app/42", processDefinitionElementsConfigService.getTaskFlowElementAppPageUrl(definitionId, task.getId()));
		// The app url follows the same rule: 42 for the task, ${bid} kept for -1.
		assertEquals("/app/${bid}", processDefinitionElementsConfigService.getTaskFlowElementAppPageUrl(definitionId, "-1"));
	}

	@Test
	public void finishedPageShowsProcessInfoAndBusinessKey() throws Exception {
		ProcessInstance instance = start("admin", "42");
		taskService.complete(task(instance).getId());
		Map<String, Object> model = page("/wf/process/finished/show/" + instance.getId(), "wf/process-finished-show");
		// The finished page gives the business key, and the instance info as a JSON string
		// carrying the instance id.
		assertEquals("42", model.get("businessKey"));
		assertEquals(instance.getId(), new JSONObject((String) model.get("processInfo")).getString("id"));
	}
}
