/*
 * Persists, per process definition and flow element, the settings that tie a BPMN node to the web
 * and app pages shown for it, as rows of table act_re_procdef_config with the id inherited from
 * IdEntity. The fields are plain columns filled through the setters, and nothing here checks them
 * against the engine. Because the class implements JSONString, org.json serializes an instance
 * through toJSONString whenever it is written out inside a JSONObject or JSONArray, which is how
 * it reaches callers as JSON.
 */
package bap.plugins.bpm.domain;

import bap.core.annotation.Description;
import bap.core.domain.IdEntity;
import bap.core.logger.LoggerBox;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONString;

/**
 * 流程节点配置
 * ProcessDefinitionElementsConfig.java
 *
 */
@Entity
@Description("流程定义节点配置")
@Table(name = "act_re_procdef_config")
public class ProcessDefinitionElementsConfig extends IdEntity implements Serializable,JSONString {
	private static final long serialVersionUID = 1L;

	@Description("流程类型")
	@Column(name="PT_",length=100)
	private String processType;
	
	/**
	 * Holds the engine's process definition id, which names one deployed version of a definition;
	 * the 64-character column caps its length.
	 */
	@Description("流程定义主键")
	@Column(name="PDID_",length=64)
	private String processDefinitionId;
	
	/**
	 * The key is shared by every version of a definition, unlike processDefinitionId; the
	 * lowercase k in the field and accessor names is repeated as the JSON key in toJSONString, so
	 * the two must change together.
	 */
	@Description("流程定义KEY")
	@Column(name="PDKEY_",length=100)
	private String processDefinitionkey;
	
	@Description("流程定义名称")
	@Column(name="PDNAME_",length=200)
	private String processDefinitionName;
	
	/**
	 * Persisted in its own 50-character column but left out of the JSON built by toJSONString.
	 */
	@Description("节点类型")
	@Column(name="FET_",length=50)
	private String flowElementType;
	
	/**
	 * Paired with processDefinitionId to place this row on one node of one definition version.
	 */
	@Description("节点主键")
	@Column(name="FEID_",length=100)
	private String flowElementId;
	
	@Description("节点名称")
	@Column(name="FENAME_",length=100)
	private String flowElementName;
	
	/**
	 * The web page address and the app page address below are stored separately, each capped at
	 * 300 characters by its column.
	 */
	@Description("节点页面地址")
	@Column(name="FEPURL_",length=300)
	private String flowElementPageUrl;
	
	@Description("节点APP页面地址")
	@Column(name="FEPAPPURL_",length=300)
	private String flowElementAppPageUrl;

	/**
	 * 获取流程类型
	 * @return processType 流程类型
	 *
	 */
	public String getProcessType() {
		return processType;
	}

	/**
	 * 设置流程类型
	 * @param processType 流程类型
	 *
	 */
	public void setProcessType(String processType) {
		this.processType = processType;
	}

	/**
	 * 获取流程定义主键
	 * @return processDefinitionId 流程定义主键
	 *
	 */
	public String getProcessDefinitionId() {
		return processDefinitionId;
	}

	/**
	 * 设置流程定义主键
	 * @param processDefinitionId 流程定义主键
	 *
	 */
	public void setProcessDefinitionId(String processDefinitionId) {
		this.processDefinitionId = processDefinitionId;
	}

	/**
	 * This accessor pair keeps the lowercase k, so bean tools derive the property name
	 * processDefinitionkey from it.
	 */
	public String getProcessDefinitionkey() {
		return processDefinitionkey;
	}

	public void setProcessDefinitionkey(String processDefinitionkey) {
		this.processDefinitionkey = processDefinitionkey;
	}

	/**
	 * 获取流程定义名称
	 * @return processDefinitionName 流程定义名称
	 *
	 */
	public String getProcessDefinitionName() {
		return processDefinitionName;
	}

	/**
	 * 设置流程定义名称
	 * @param processDefinitionName 流程定义名称
	 *
	 */
	public void setProcessDefinitionName(String processDefinitionName) {
		this.processDefinitionName = processDefinitionName;
	}

	/**
	 * 获取节点类型
	 * @return flowElementType 节点类型
	 *
	 */
	public String getFlowElementType() {
		return flowElementType;
	}

	/**
	 * 设置节点类型
	 * @param flowElementType 节点类型
	 *
	 */
	public void setFlowElementType(String flowElementType) {
		this.flowElementType = flowElementType;
	}

	/**
	 * 获取节点主键
	 * @return flowElementId 节点主键
	 *
	 */
	public String getFlowElementId() {
		return flowElementId;
	}

	/**
	 * 设置节点主键
	 * @param flowElementId 节点主键
	 *
	 */
	public void setFlowElementId(String flowElementId) {
		this.flowElementId = flowElementId;
	}

	/**
	 * 获取节点名称
	 * @return flowElementName 节点名称
	 *
	 */
	public String getFlowElementName() {
		return flowElementName;
	}

	/**
	 * 设置节点名称
	 * @param flowElementName 节点名称
	 *
	 */
	public void setFlowElementName(String flowElementName) {
		this.flowElementName = flowElementName;
	}

	/**
	 * 获取节点页面地址
	 * @return flowElementPageUrl 节点页面地址
	 *
	 */
	public String getFlowElementPageUrl() {
		return flowElementPageUrl;
	}

	/**
	 * 设置节点页面地址
	 * @param flowElementPageUrl 节点页面地址
	 *
	 */
	public void setFlowElementPageUrl(String flowElementPageUrl) {
		this.flowElementPageUrl = flowElementPageUrl;
	}

	/**
	 * 获取节点APP页面地址
	 * @return flowElementAppPageUrl 节点APP页面地址
	 *
	 */
	public String getFlowElementAppPageUrl() {
		return flowElementAppPageUrl;
	}

	/**
	 * 设置节点APP页面地址
	 * @param flowElementAppPageUrl 节点APP页面地址
	 *
	 */
	public void setFlowElementAppPageUrl(String flowElementAppPageUrl) {
		this.flowElementAppPageUrl = flowElementAppPageUrl;
	}

	/**
	 * org.json calls this instead of reflecting over getters when the entity is nested in a
	 * JSONObject or JSONArray being written.
	 */
	@Override
	public String toJSONString() {
		// Keys are added one at a time; org.json removes a key whose value is null, so unset
		// fields are absent from the output rather than written as null.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("id", this.id);
			jsonObject.put("processType", this.processType);
			jsonObject.put("processDefinitionId", this.processDefinitionId);
			jsonObject.put("processDefinitionkey", this.processDefinitionkey);
			jsonObject.put("processDefinitionName", this.processDefinitionName);
			jsonObject.put("flowElementId", this.flowElementId);
			jsonObject.put("flowElementName", this.flowElementName);
			jsonObject.put("flowElementPageUrl", this.flowElementPageUrl);
			jsonObject.put("flowElementAppPageUrl", this.flowElementAppPageUrl);
		} catch (JSONException e) {
			// A failing put is logged and the keys added before it are still returned, so no
			// JSONException reaches the caller.
			LoggerBox.EXCEPTION_LOGGER.record("流程节点配置转JSON发生异常。", e);
		}
		return jsonObject.toString();
	}
	
}
