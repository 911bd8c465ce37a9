package com.cydetro.core.model;

import java.io.Serializable;
import java.util.List;

/**
 * Paging request (page number and rows per page, bound from the request) and, once queried, the
 * total count and the rows of that page.
 */
public class Pagination<T> implements Serializable {

	private static final long serialVersionUID = -5184815245713514380L;
	/**
	 * Stays 0 when the request does not bind it. Page numbers start at 1.
	 */
	private int page = 0;// 页码，从1开始
	private int rows = 0;// 每页行数
	/**
	 * This counts all matching records, not result. For example, 4 matches at 2 rows per page give
	 * total 4 with 2 rows in result.
	 */
	private long total = 0L;// 总记录数
	private List<T> result;// 当前页数据

	public Pagination() {
	}

	/**
	 * The arguments come total first, then page, rows and result, which differs from the field
	 * order.
	 */
	public Pagination(long total, int page, int rows, List<T> result) {
		this.total = total;
		this.page = page;
		this.rows = rows;
		this.result = result;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getRows() {
		return rows;
	}

	public void setRows(int rows) {
		this.rows = rows;
	}

	public long getTotal() {
		return total;
	}

	public void setTotal(long total) {
		this.total = total;
	}

	public List<T> getResult() {
		return result;
	}

	public void setResult(List<T> result) {
		this.result = result;
	}
}
