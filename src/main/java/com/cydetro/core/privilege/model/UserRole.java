/*
 * Entity for one user–role link row in S_USERROLE_T, named "userrole" for MyBatis. The table
 * allows each pair of userid and roleid only once. The remaining columns come from BaseModel.
 */
package com.cydetro.core.privilege.model;

import com.cydetro.core.model.BaseModel;

import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

import org.apache.ibatis.type.Alias;

/**
 * <pre>
 * 记录用户与角色的多对多的关系
 * </pre>
 */
@Alias("userrole")
@Entity
@Table(name = "S_USERROLE_T", 
uniqueConstraints = { @UniqueConstraint(columnNames = { "userid", "roleid" }) })
public class UserRole extends BaseModel {

	private static final long serialVersionUID = 2271638215630190447L;
	
	// Both ids stay 0 until set.
	private long userid = 0L;// 用户ID
	private long roleid = 0L;// 角色ID

	public long getUserid() {
		return userid;
	}

	public void setUserid(long userid) {
		this.userid = userid;
	}

	public long getRoleid() {
		return roleid;
	}

	public void setRoleid(long roleid) {
		this.roleid = roleid;
	}
}
