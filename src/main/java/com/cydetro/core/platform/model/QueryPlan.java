/*
 * Persists one condition line of a saved query plan in C_QUERYPLAN_T, built from bracket,
 * fieldName, compareFlag, fieldValue and linkConditon, and tied to a plan name, user, module,
 * widget and model class. The three @Transient fields, wheres, selects and models, are held in
 * memory only and are never written to the table.
 */
package com.cydetro.core.platform.model;

import com.cydetro.core.annotation.Fields;
import com.cydetro.core.model.BaseModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Transient;

@Entity
@Table(name = "C_QUERYPLAN_T")
public class QueryPlan extends BaseModel {

	private static final long serialVersionUID = -3449442156696280245L;
	
	@Fields(name ="方案名称",sn = 1)
	@Column(name="PLANNAME")
	private String planName = "";
	
	@Fields(name ="所属用户",sn = 2)
	@Column(name="USERID")
	private String userId = "";// 所属用户
	
	@Fields(name ="模块编码",sn = 3)
	@Column(name="MODULECODE")
	private String moduleCode = "";// 模块编码
	
	@Column(name="MODELCLASS")
	private String modelClass = "";// 模型类名称
	
	@Column(name="WIDGETID")
	private String widgetId = "";// 组件ID
	
	@Fields(name ="左右括号",sn = 4)
	@Column(name="BRACKET")
	private String bracket = "";// 左右括号
	
	@Fields(name ="字段名称",sn = 5)
	@Column(name="FIELDNAME")
	private String fieldName = "";// 字段名称
	
	@Fields(name ="字段类型",sn = 5)
	private String fieldType = "";// 字段类型
	
	@Fields(name ="比较符",sn = 6)
	@Column(name="COMPAREFLAG")
	private String compareFlag = "";// 比较符

	@Fields(name ="字段值",sn = 7)
	@Column(name="FIELDVALUE")
	private String fieldValue = "";// 字段值

	@Fields(name ="连接条件",sn = 8)
	@Column(name="LINKCONDITON")
	private String linkConditon = "";// 连接条件
	
	/**
	 * Like the other fields, this one defaults to an empty value, so a plan without conditions runs
	 * its select alone.
	 */
	@Transient
	private List<Map<String, String>> wheres = new ArrayList<Map<String, String>>();//查询条件集合
	
	@Transient
	private String selects = "";//动态查询的select语句
	
	@Transient
	private String models = "";//动态查询的模型名称
	
	public String getModelClass() {
		return modelClass;
	}

	public void setModelClass(String modelClass) {
		this.modelClass = modelClass;
	}

	public String getWidgetId() {
		return widgetId;
	}

	public void setWidgetId(String widgetId) {
		this.widgetId = widgetId;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getCompareFlag() {
		return compareFlag;
	}

	public void setCompareFlag(String compareFlag) {
		this.compareFlag = compareFlag;
	}

	public String getFieldValue() {
		return fieldValue;
	}

	public void setFieldValue(String fieldValue) {
		this.fieldValue = fieldValue;
	}

	public String getLinkConditon() {
		return linkConditon;
	}

	public void setLinkConditon(String linkConditon) {
		this.linkConditon = linkConditon;
	}

	public String getPlanName() {
		return planName;
	}

	public void setPlanName(String planName) {
		this.planName = planName;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getModuleCode() {
		return moduleCode;
	}

	public void setModuleCode(String moduleCode) {
		this.moduleCode = moduleCode;
	}

	public String getBracket() {
		return bracket;
	}

	public void setBracket(String bracket) {
		this.bracket = bracket;
	}

	/**
	 * Returns the field itself, so a caller that adds conditions to the result changes this plan's
	 * own list.
	 */
	public List<Map<String, String>> getWheres() {
		return wheres;
	}

	/**
	 * Replaces the list reference, so passing null makes getWheres return null instead of the
	 * empty default list.
	 */
	public void setWheres(List<Map<String, String>> wheres) {
		this.wheres = wheres;
	}

	public String getSelects() {
		return selects;
	}

	public void setSelects(String selects) {
		this.selects = selects;
	}

	public String getModels() {
		return models;
	}

	public void setModels(String models) {
		this.models = models;
	}

	public String getFieldType() {
		return fieldType;
	}

	public void setFieldType(String fieldType) {
		this.fieldType = fieldType;
	}
}
