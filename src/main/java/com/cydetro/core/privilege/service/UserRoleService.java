/*
 * Declares the service for UserRole entities keyed by Long; every operation comes from
 * BaseService.
 */
package com.cydetro.core.privilege.service;

import com.cydetro.core.privilege.model.UserRole;
import com.cydetro.core.service.BaseService;

import org.springframework.stereotype.Repository;

@Repository
public interface UserRoleService extends BaseService<UserRole, Long> {

}
