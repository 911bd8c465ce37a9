/*
 * Stores one user's setting for one item of a UI widget in P_PERSONALIZE_T. No field has a
 * @Column, so JPA maps each field to a column of the same name, and the five-column unique key
 * allows one row per user, module, widget, widget type and item.
 */
package com.cydetro.core.platform.model;

import com.cydetro.core.model.BaseModel;

import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

/**
 * 用户个性化设置
 *
 */
@Entity
@Table(name = "P_PERSONALIZE_T", uniqueConstraints = {
			@UniqueConstraint(columnNames = { "username", "modulecode", "widgetid", "widgettype","itemcode"}) })
public class Personalize extends BaseModel {

	private static final long serialVersionUID = 883091109040492592L;
	private String username = "";//用户所属登录名
	private String modulecode = "";//模块简化名称
	private String widgetid = "";//组件ID
	private String widgettype = "DATAGRID";//组件类型，默认DATAGRID
	// This field completes the unique key, and PersonalizeService.deleteByUser matches only the
	// four fields above it, so one call clears every item of a widget together.
	private String itemcode = "";//设置项名称
	private String itemtitle = "";//设置项标题描述信息
	private double itemwidth = 0.1;//设置项权重值（宽度百分比）
	
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getModulecode() {
		return modulecode;
	}
	public void setModulecode(String modulecode) {
		this.modulecode = modulecode;
	}
	public String getWidgetid() {
		return widgetid;
	}
	public void setWidgetid(String widgetid) {
		this.widgetid = widgetid;
	}
	public String getWidgettype() {
		return widgettype;
	}
	public void setWidgettype(String widgettype) {
		this.widgettype = widgettype;
	}
	public String getItemcode() {
		return itemcode;
	}
	public void setItemcode(String itemcode) {
		this.itemcode = itemcode;
	}
	public String getItemtitle() {
		return itemtitle;
	}
	public void setItemtitle(String itemtitle) {
		this.itemtitle = itemtitle;
	}
	public double getItemwidth() {
		return itemwidth;
	}
	public void setItemwidth(double itemwidth) {
		this.itemwidth = itemwidth;
	}
}
