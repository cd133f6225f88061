/* BAP 平台替身(stand-in for the BAP platform): 把前台的查询、排序条件转成 HQL 片段. */
package bap.core.ct;

import bap.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.util.HtmlUtils;

public final class CTProcesser {

	private CTProcesser() {
	}

	/**
	 * searchCondition 为 JSON 对象 {属性:值}, 每个非空的值生成 "属性 like ?" (参数 %值%)
	 */
	public static WhereStatementWrapper parseWhere2Wrapper(String searchCondition, String initialWhereStr, Object[] initialParams) {
		List<String> conditions = new ArrayList<String>();
		List<Object> params = new ArrayList<Object>(Arrays.asList(initialParams));
		if (StringUtil.isNotBlank(initialWhereStr)) {
			conditions.add(initialWhereStr);
		}
		if (StringUtil.isNotBlank(searchCondition)) {
			JSONObject jsonObject = new JSONObject(searchCondition);
			for (String property : jsonObject.keySet()) {
				String value = jsonObject.optString(property);
				if (StringUtil.isNotBlank(value)) {
					conditions.add(property + " like ?");
					params.add("%" + value + "%");
				}
			}
		}
		String statement = conditions.isEmpty() ? "" : " where " + String.join(" and ", conditions);
		return new WhereStatementWrapper(statement, params.toArray());
	}

	public static String rewriteOrderStr(String orderCondition, String initialOrderStr) {
		String order = StringUtil.isNotBlank(orderCondition) ? orderCondition : initialOrderStr;
		return StringUtil.isNotBlank(order) ? " order by " + order : "";
	}

	/**
	 * 当前请求的参数生成隐藏域
	 */
	public static String generateRequestHtml() {
		StringBuilder html = new StringBuilder();
		Map<String, String[]> parameters = ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getRequest().getParameterMap();
		for (Map.Entry<String, String[]> parameter : parameters.entrySet()) {
			for (String value : parameter.getValue()) {
				html.append("<input type=\"hidden\" name=\"").append(HtmlUtils.htmlEscape(parameter.getKey())).append("\" value=\"").append(HtmlUtils.htmlEscape(value)).append("\"/>");
			}
		}
		return html.toString();
	}
}
