/*
 * Entity for one resource–user link row in S_RESOURCEUSER_T, named "resourceuser" for MyBatis. The
 * table allows each pair of resourceid and userid only once. Id, parent id, sort number and update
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
 * 记录资源与用户的多对多的关系
 * </pre>
 */
@Alias("resourceuser")
@Entity
@Table(name = "S_RESOURCEUSER_T", 
uniqueConstraints = { @UniqueConstraint(columnNames = { "resourceid", "userid" }) })
public class ResourceUser extends BaseModel {

	private static final long serialVersionUID = -3598208120953367417L;
	
	// Both ids stay 0 until set.
	private long resourceid = 0L;// 资源ID
	private long userid = 0L;// 用户ID

	public long getResourceid() {
		return resourceid;
	}

	public void setResourceid(long resourceid) {
		this.resourceid = resourceid;
	}

	public long getUserid() {
		return userid;
	}

	public void setUserid(long userid) {
		this.userid = userid;
	}
}
