/*
 * Maps one system resource, a subsystem or a menu, to S_RESOURCE_T, whose unique key allows each
 * resourcecode only once under a given fid parent. Its ResourceRole links load eagerly with it,
 * and a transient children list lets callers build the resource tree in memory. The type setter
 * reads fid, so fid has to be set first for the top-level rule to apply.
 */
package com.cydetro.core.privilege.model;

import com.cydetro.core.annotation.Fields;
import com.cydetro.core.model.BaseModel;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.persistence.UniqueConstraint;

import org.apache.ibatis.type.Alias;

/**
 * <pre>
 * 系统资源信息（子系统、菜单等）
 * </pre>
 */
@Alias("resource")
@Entity
@Table(name = "S_RESOURCE_T", uniqueConstraints = { @UniqueConstraint(columnNames = {"fid","resourcecode"}) })
public class Resource extends BaseModel {

	private static final long serialVersionUID = -5785463495292610867L;

	@Fields(name ="资源类型",sn = 1)
	@Column(name="RESOURCETYPE")
	private String resourcetype = "menu";//子系统：subsys 菜单：menu
	
	@Fields(name ="资源编码",sn = 2)
	@Column(name="RESOURCECODE")
	private String resourcecode = "";//资源编码
	
	@Fields(name ="资源名称",sn = 3)
	@Column(name="RESOURCENAME")
	private String resourcename = "";//资源名称
	
	@Fields(name ="资源图标",sn = 4)
	@Column(name="RESOURCEICON")
	private String resourceicon = "";//资源图标
	
	@Fields(name ="资源链接",sn = 5)
	@Column(name="RESOURCELINK")
	private String resourcelink = "";//资源链接
	
	@Fields(name ="是否显示",sn = 6)
	@Column(name="ISDISPLAY")
	private int isdisplay = 1;//资源是否显示
	
	// Deleting a Resource also removes its ResourceRole rows, and refresh cascades as well, but
	// persist and merge do not, so new links must be saved separately; the join column is never
	// inserted or updated from this side.
	@OneToMany(cascade = {CascadeType.REFRESH, CascadeType.REMOVE},targetEntity = ResourceRole.class,fetch = FetchType.EAGER)
	@JoinColumn(name = "resourceid", updatable = false, insertable = false)
	private List<ResourceRole> resourceRoles = new ArrayList<ResourceRole>();//关联资源角色
	
	// Not persisted, and nothing in this class fills it, so it stays empty until a caller sets the
	// list or adds children.
	@Transient
	private List<Resource> children = new ArrayList<Resource>();//所有子资源
	
	public String getResourcetype() {
		return resourcetype;
	}

	// 顶级资源（fid为-1）固定为子系统
	public void setResourcetype(String resourcetype) {
		// fid is read at call time: with fid -1, setResourcetype("menu") stores "subsys", but if
		// fid becomes -1 only later, the earlier type stays.
		if(-1L == this.getFid()){
			this.resourcetype = "subsys";
		}else{
			this.resourcetype = resourcetype;
		}
	}
	
	public String getResourcecode() {
		return resourcecode;
	}

	public void setResourcecode(String resourcecode) {
		this.resourcecode = resourcecode;
	}

	public String getResourcename() {
		return resourcename;
	}

	public void setResourcename(String resourcename) {
		this.resourcename = resourcename;
	}

	public String getResourceicon() {
		return resourceicon;
	}

	public void setResourceicon(String resourceicon) {
		this.resourceicon = resourceicon;
	}

	public String getResourcelink() {
		return resourcelink;
	}

	public void setResourcelink(String resourcelink) {
		this.resourcelink = resourcelink;
	}

	public int getIsdisplay() {
		return isdisplay;
	}

	public void setIsdisplay(int isdisplay) {
		this.isdisplay = isdisplay;
	}

	public List<Resource> getChildren() {
		return children;
	}

	public void setChildren(List<Resource> children) {
		this.children = children;
	}
	
	public List<ResourceRole> getResourceRoles() {
		return resourceRoles;
	}

	public void setResourceRoles(List<ResourceRole> resourceRoles) {
		this.resourceRoles = resourceRoles;
	}
}
