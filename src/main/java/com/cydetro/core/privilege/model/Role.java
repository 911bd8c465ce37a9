/*
 * Maps a role to S_ROLE_T, where each rolecode may appear only once, together with its display
 * name.
 */
package com.cydetro.core.privilege.model;

import com.cydetro.core.annotation.Fields;
import com.cydetro.core.model.BaseModel;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.persistence.UniqueConstraint;

import org.apache.ibatis.type.Alias;

/**
 * <pre>
 * 角色
 * </pre>
 */
@Alias("role")
@Entity
@Table(name = "S_ROLE_T" , uniqueConstraints = { @UniqueConstraint(columnNames = "rolecode") })
public class Role extends BaseModel {

	private static final long serialVersionUID = -5365365079813935674L;

	// Being @Transient, selected is never stored and is back to 0 each time a Role is loaded.
	@Fields(name ="",sn = 0,needFormat = true)
	@Transient
	private long selected = 0;//列表选中标记
	
	@Fields(name ="角色编码",sn = 1)
	@Column(name="ROLECODE")
	private String rolecode = "";// 角色编码
	
	@Fields(name ="角色名称",sn = 2)
	@Column(name="rolename")
	private String rolename = "";// 角色名称
	
	public String getRolecode() {
		return rolecode;
	}

	public void setRolecode(String rolecode) {
		this.rolecode = rolecode;
	}

	public String getRolename() {
		return rolename;
	}

	public void setRolename(String rolename) {
		this.rolename = rolename;
	}
	
	public long getSelected() {
		return selected;
	}

	// Takes a long, not a boolean, so any value is accepted; nothing here limits it to 0 or 1.
	public void setSelected(long selected) {
		this.selected = selected;
	}
}
