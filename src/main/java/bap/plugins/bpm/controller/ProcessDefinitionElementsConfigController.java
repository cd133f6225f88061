/*
 * Returns JSP view names under "wf/pdec/" for the pages that list, show, edit and add process
 * definition element configurations, plus an error page for process forms. Only list and error put
 * the base path into the model as "rm". The list page also receives HTML generated by
 * CTProcesser.generateRequestHtml() as "requestAttributeHtml". The detail, update and add handlers
 * return their view names without adding model entries.
 */
package bap.plugins.bpm.controller;

import bap.core.controller.BaseController;
import bap.core.ct.CTProcesser;

import java.util.Map;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;

@Controller
@RequestMapping("wf/pdec")
public class ProcessDefinitionElementsConfigController extends BaseController {
	private String jspPath="wf/pdec/";
	private String requestMapping = "wf/pdec"; 
	
	@GetMapping(value = "list")
	public String list(Map<String,Object> map){
		map.put("rm", requestMapping);
		map.put("requestAttributeHtml", CTProcesser.generateRequestHtml());
		return jspPath+"list";
	}
	
	@GetMapping(value ="detail/{id}")
	public String detail(Map<String,Object> map,@PathVariable("id") String id){
		return jspPath+"detail";
	}
	
	@GetMapping(value = "update/{id}")
	public String update(Map<String,Object> map,@PathVariable("id") String id){
		return jspPath+"update";
	}
	
	@GetMapping(value = "add")
	public String add(Map<String,Object> map,@RequestParam(value = "id",required = false) String id){ 
		return jspPath+"add";
	}
	
	@GetMapping(value = "error")
	public String error(Map<String,Object> map){
		map.put("rm", requestMapping);
		return jspPath+"process-form-error";
	}
}
