/*
 * Entity for one resource–role link row in S_RESOURCEROLE_T, named "resourcerole" for MyBatis. The
 * table allows each pair of resourceid and roleid only once. Id, parent id, sort number and update
 * time come from BaseModel.
 */
package com.cydetro.core.privilege.model;

import com.cydetro.core.model.BaseModel;

import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

import org.apache.ibatis.type.Alias;

/**
 * <pre>
 * 记录资源与角色的多对多的关系
 * </pre>
 */
@Alias("resourcerole")
@Entity
@Table(name = "S_RESOURCEROLE_T", 
uniqueConstraints = { @UniqueConstraint(columnNames = { "resourceid", "roleid" }) })
public class ResourceRole extends BaseModel {

	private static final long serialVersionUID = 6120395724853917260L;
	
	// Both ids stay 0 until set.
	private long resourceid = 0L;// 资源ID
	private long roleid = 0L;// 角色ID

	public long getResourceid() {
		return resourceid;
	}

	public void setResourceid(long resourceid) {
		this.resourceid = resourceid;
	}

	public long getRoleid() {
		return roleid;
	}

	public void setRoleid(long roleid) {
		this.roleid = roleid;
	}
}
