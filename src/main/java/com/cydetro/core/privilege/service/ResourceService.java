/*
 * Declares the service for Resource entities keyed by Long; every operation comes from
 * BaseService.
 */
package com.cydetro.core.privilege.service;

import com.cydetro.core.privilege.model.Resource;
import com.cydetro.core.service.BaseService;

import org.springframework.stereotype.Repository;

@Repository
public interface ResourceService extends BaseService<Resource, Long> {

}
