package com.cydetro.core.model;

import java.io.Serializable;
import java.util.List;

/**
 * JSON body of every controller call: success flag, message text, and for grids the total and
 * the rows.
 */
public class Message implements Serializable {

	private static final long serialVersionUID = 4960470372725469218L;
	/**
	 * A new Message reports success with an empty text, so only a failure needs these set.
	 */
	private boolean success = true;
	private String msg = "";
	/**
	 * The total is not derived from rows; BaseController sets both.
	 */
	private long total = 0L;
	private List<?> rows;

	public Message() {
	}

	/**
	 * Leaves total at 0 and rows null, for replies that carry no grid data.
	 */
	public Message(boolean success, String msg) {
		this.success = success;
		this.msg = msg;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public long getTotal() {
		return total;
	}

	public void setTotal(long total) {
		this.total = total;
	}

	public List<?> getRows() {
		return rows;
	}

	public void setRows(List<?> rows) {
		this.rows = rows;
	}
}
