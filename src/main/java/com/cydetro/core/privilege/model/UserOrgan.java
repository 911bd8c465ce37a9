/*
 * Records one user–organ pairing in S_ORGANUSER_T; the unique key on userid and organid allows
 * each pair once, so a user in several organs needs one row per organ.
 */
package com.cydetro.core.privilege.model;

import com.cydetro.core.model.BaseModel;

import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

import org.apache.ibatis.type.Alias;

/**
 * <pre>
 * 记录用户与相关部门的多对多的关系
 * </pre>
 */
@Alias("organuser")
@Entity
@Table(name = "S_ORGANUSER_T", 
uniqueConstraints = { @UniqueConstraint(columnNames = { "userid", "organid" }) })
public class UserOrgan extends BaseModel {

	private static final long serialVersionUID = 3919054437719822877L;
	
	// Plain ids rather than entity references, so loading this row pulls in neither the user nor
	// the organ.
	private long userid = 0L;// 用户ID
	private long organid = 0L;// 组织机构ID

	public long getUserid() {
		return userid;
	}

	public void setUserid(long userid) {
		this.userid = userid;
	}

	public long getOrganid() {
		return organid;
	}

	public void setOrganid(long organid) {
		this.organid = organid;
	}
	
	
}
