/* BAP 平台替身(stand-in for the BAP platform): 分页查询的条件与结果. */
package bap.core.formbean;

import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Page {
	public int page = 1;
	public int pageSize = 10;
	public int total;
	/** 查询条件: JSON 对象, 属性 → 值 */
	public String searchCondition;
	/** 排序条件, 如 "processDefinitionName desc" */
	public String orderCondition;
	public List<?> data;

	public String getSearchCondition() {
		return searchCondition;
	}

	public String toJSONString() {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("page", page);
		jsonObject.put("pageSize", pageSize);
		jsonObject.put("total", total);
		jsonObject.put("data", new JSONArray((Collection<?>) data));
		return jsonObject.toString();
	}
}
