/* BAP 平台替身(stand-in for the BAP platform): 控制器基类, 表单直接绑定到公有/私有字段(如 Page). */
package bap.core.controller;

import org.springframework.web.bind.WebDataBinder;
import org.springframework.web.bind.annotation.InitBinder;

public abstract class BaseController {

	@InitBinder
	public void initBinder(WebDataBinder binder) {
		binder.initDirectFieldAccess();
	}
}
