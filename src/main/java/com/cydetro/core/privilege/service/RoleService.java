/*
 * Declares the service for Role entities keyed by Long; every operation comes from BaseService.
 */
package com.cydetro.core.privilege.service;

import com.cydetro.core.privilege.model.Role;
import com.cydetro.core.service.BaseService;

import org.springframework.stereotype.Repository;

@Repository
public interface RoleService extends BaseService<Role, Long> {

}
