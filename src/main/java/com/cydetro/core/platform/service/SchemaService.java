/*
 * Repository for QueryPlan entities keyed by Long ids; all operations come from BaseService.
 */
package com.cydetro.core.platform.service;

import com.cydetro.core.platform.model.QueryPlan;
import com.cydetro.core.service.BaseService;

import org.springframework.stereotype.Repository;

@Repository
public interface SchemaService extends BaseService<QueryPlan, Long> {
	
}
