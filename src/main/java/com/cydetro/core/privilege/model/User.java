package com.cydetro.core.privilege.model;

import com.cydetro.core.model.BaseModel;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.persistence.UniqueConstraint;

import org.apache.ibatis.type.Alias;

/**
 * <pre>
 * 用户
 * </pre>
 */
@Alias("user")
@Entity
@Table(name = "S_USER_T", uniqueConstraints = { @UniqueConstraint(columnNames = "username") })
public class User extends BaseModel {

	private static final long serialVersionUID = 1675083128736540961L;

	// Unique in S_USER_T, so two users cannot share a login name. Only one stored user can keep
	// the empty default.
	@Column(name="USERNAME")
	private String username = "";// 登录名

	// The user's role rows as the sign-in server hands them on with the principal.
	@Transient
	private List<UserRole> roleUsers = new ArrayList<UserRole>();// 用户角色

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	// Returns the list itself, not a copy, and there is no setter, so callers add to it directly.
	// As a @Transient field it is never stored with the user.
	public List<UserRole> getRoleUsers() {
		return roleUsers;
	}
}
