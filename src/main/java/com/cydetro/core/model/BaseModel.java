package com.cydetro.core.model;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;
import javax.persistence.Transient;

/**
 * Base of every entity: a generated id (-1 until the row is saved), the parent id, the sort number
 * and the time of the last update.
 */
@MappedSuperclass
public class BaseModel implements Serializable {

	/**
	 * Changing this value stops instances serialized before the change from being read back.
	 */
	private static final long serialVersionUID = -2046215398413046457L;

	@Id
	@GeneratedValue
	private long id = -1L;

	private long fid = 0L;// 上级ID

	private int sn = 0;// 排序号

	/**
	 * Null until it is set; nothing in this class fills it in.
	 */
	private Date udate;// 更新时间

	/**
	 * 以逗号分隔的主键值，供批量删除使用
	 */
	@Transient
	private String ids;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getFid() {
		return fid;
	}

	public void setFid(long fid) {
		this.fid = fid;
	}

	public int getSn() {
		return sn;
	}

	public void setSn(int sn) {
		this.sn = sn;
	}

	public Date getUdate() {
		return udate;
	}

	public void setUdate(Date udate) {
		this.udate = udate;
	}

	public String getIds() {
		return ids;
	}

	public void setIds(String ids) {
		this.ids = ids;
	}
}
