/*
 * Declares the service for ResourceRole entities keyed by Long; every operation comes from
 * BaseService.
 */
package com.cydetro.core.privilege.service;

import com.cydetro.core.privilege.model.ResourceRole;
import com.cydetro.core.service.BaseService;

import org.springframework.stereotype.Repository;

@Repository
public interface ResourceRoleService extends BaseService<ResourceRole, Long> {

}
