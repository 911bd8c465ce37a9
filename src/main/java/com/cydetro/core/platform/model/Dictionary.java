/*
 * Maps one dictionary entry to the P_DICTIONARY_T table: each row belongs to a catalog, named by
 * catalogname and keyed by catalogcode, and carries its own dictcode, dictname and dictvalue. The
 * class adds plain accessors only, and its identity comes from BaseModel.
 */
package com.cydetro.core.platform.model;

import com.cydetro.core.annotation.Fields;
import com.cydetro.core.model.BaseModel;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

/**
 * 
 * 标准字典表
 */
@Entity
@Table(name = "P_DICTIONARY_T", uniqueConstraints = {
		@UniqueConstraint(columnNames = { "catalogCode", "dictValue" }) })
public class Dictionary extends BaseModel {

	private static final long serialVersionUID = 7088507537316545387L;
	
	// Every string field starts as an empty string, so a new entry reads "" rather than null until
	// a setter is passed null.
	@Fields(name ="目录名称",sn = 1)
	@Column(name="CATALOGNAME")
	private String catalogname = ""; // 目录名称
	
	@Fields(name ="目录编码",sn = 2)
	@Column(name="CATALOGCODE")
	private String catalogcode = ""; // 目录编码
	
	@Fields(name ="字典编码",sn = 3)
	@Column(name="DICTCODE")
	private String dictcode = ""; // 字典编码
	
	@Fields(name ="字典名称",sn = 3)
	@Column(name="DICTNAME")
	private String dictname = "";// 字典名称
	
	// The table's unique constraint pairs this value with the catalog code, so one catalog cannot
	// hold the same dictvalue twice.
	@Fields(name ="字典描述",sn = 4)
	@Column(name="DICTVALUE")
	private String dictvalue = ""; // 字典描述

	public String getCatalogname() {
		return catalogname;
	}

	public void setCatalogname(String catalogname) {
		this.catalogname = catalogname;
	}

	public String getCatalogcode() {
		return catalogcode;
	}

	public void setCatalogcode(String catalogcode) {
		this.catalogcode = catalogcode;
	}

	public String getDictcode() {
		return dictcode;
	}

	public void setDictcode(String dictcode) {
		this.dictcode = dictcode;
	}

	public String getDictname() {
		return dictname;
	}

	public void setDictname(String dictname) {
		this.dictname = dictname;
	}

	public String getDictvalue() {
		return dictvalue;
	}

	public void setDictvalue(String dictvalue) {
		this.dictvalue = dictvalue;
	}

}
