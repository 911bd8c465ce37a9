/*
 * Builds the Message that grid views read, from either a plain list or a queried Pagination.
 */
package com.cydetro.core.controller;

import com.cydetro.core.model.Message;
import com.cydetro.core.model.Pagination;

import java.util.List;

/**
 * Base of the controllers: wraps rows into the grid's JSON body.
 */
public abstract class BaseController {

	protected Message buildGridData(List<?> rows) {
		Message message = new Message();
		message.setRows(rows);
		// A null list gives total 0 and leaves rows null.
		message.setTotal(null == rows ? 0 : rows.size());
		return message;
	}

	protected Message buildGridData(Pagination<?> pagination) {
		Message message = new Message();
		// Total is the full count, not the page size: 4 matches shown 2 per page give total 4 with
		// 2 rows.
		message.setRows(pagination.getResult());
		message.setTotal(pagination.getTotal());
		return message;
	}
}
