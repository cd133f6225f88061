/*
 * CRUD JSON endpoints under "rest/wf/pdec" for ProcessDefinitionElementsConfig records. Each
 * handler calls the service method for its operation and wraps the returned string in the RESTUtil
 * ok response for its verb. On an exception it records a message with LoggerBox and returns that
 * verb's error response. The two get overloads split on the path: no segment returns a page bound
 * from request parameters, and an {id} segment returns one entity.
 */
package bap.plugins.bpm.controller;

import bap.core.controller.BaseController;
import bap.core.formbean.Page;
import bap.core.logger.LoggerBox;
import bap.plugins.bpm.domain.ProcessDefinitionElementsConfig;
import bap.plugins.bpm.service.ProcessDefinitionElementsConfigService;
import bap.util.rest.RESTUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;

@Controller
@RequestMapping("rest/wf/pdec")
public class ProcessDefinitionElementsConfigRESTController extends BaseController {
	@Autowired
	private ProcessDefinitionElementsConfigService processDefinitionElementsConfigService;
	 
	
	@GetMapping
	public ResponseEntity<String> get(Page page) {
		try {
			return RESTUtil.GET.ok(this.processDefinitionElementsConfigService.get2JSON(page));
		} catch (Exception e) {
			LoggerBox.EXCEPTION_LOGGER.record("取得分页数据出错", e);
			return RESTUtil.GET.error(e);
		}
	}
	
	
	@GetMapping(value="{id}")
	public ResponseEntity<String> get(@PathVariable("id") String id) {
		try {
			return RESTUtil.GET.ok(this.processDefinitionElementsConfigService.get2JSON(id));
		} catch (Exception e) {
			LoggerBox.EXCEPTION_LOGGER.record("取得单个实体数据出错", e);
			return RESTUtil.GET.error(e);
		}
	}
	
	@PutMapping(value = "{id}")
	public ResponseEntity<String> put(ProcessDefinitionElementsConfig processDefinitionElementsConfig) {
		try {
			return RESTUtil.PUT.ok(this.processDefinitionElementsConfigService.put2JSON(processDefinitionElementsConfig));
		} catch (Exception e) {
			LoggerBox.EXCEPTION_LOGGER.record("更新操作出现错误", e);
			return RESTUtil.PUT.error(e);
		}
	}

	@PostMapping()
	public ResponseEntity<String> post(ProcessDefinitionElementsConfig processDefinitionElementsConfig) {
		try {
			return RESTUtil.POST.ok(this.processDefinitionElementsConfigService.post2JSON(processDefinitionElementsConfig));
		} catch (Exception e) {
			LoggerBox.EXCEPTION_LOGGER.record("增加操作出现错误", e);
			return RESTUtil.POST.error(e);
		}
	}
	
	@DeleteMapping()
	public ResponseEntity<String> delete(@RequestParam(value = "id", required = false) String[] ck_ids) {
		try {
			if (this.processDefinitionElementsConfigService.delete(ck_ids)) {
				return RESTUtil.DELETE.ok();
			} else {
				return RESTUtil.DELETE.error();
			}
		} catch (Exception e) {
			LoggerBox.EXCEPTION_LOGGER.record("删除操作出现错误", e);
			return RESTUtil.DELETE.error(e);
		}
	} 
}
